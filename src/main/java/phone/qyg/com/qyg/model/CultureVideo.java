package phone.qyg.com.qyg.model;

/**
 * One video entry inside a culture detail: id, URL, title, image, duration.
 */
public class CultureVideo {
    public int id;
    public String videoUrl;
    public String title;
    public String fixImgUrl;
    public String duration;

}
