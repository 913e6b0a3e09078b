package phone.qyg.com.qyg.model;

import java.util.List;

/**
 * Culture article detail: text, keywords, publisher, attached-file fields, share address, and
 * nested video and image lists.
 */
public class CultureDetail {
    public int id;
    public int total;
    public int hasFile;
    public int isCollection;
    public String title;
    public String fixImgUrl;
    public String author;
    public String pubTime;
    public String content;
    public String keywords;
    public String publishUnit;

    public String filePath;
    public String filepage;
    public String resClassName;
    public String code;
    public String fileSize;

    public String shareAddress;
    public List<CultureVideo> videoList;
    public List<Roll> imgList;
}
