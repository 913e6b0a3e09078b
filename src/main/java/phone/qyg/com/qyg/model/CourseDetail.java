/*
 * Course detail holder with header fields, video status, and nested lists of questions, videos and
 * notes; it is not parcelable.
 */
package phone.qyg.com.qyg.model;

import java.util.List;

public class CourseDetail {
    public int id;
    public int videoCount;
    public int isReg;
    public int isCollection;
    public int regCount;

    public String title;
    public String fixImgUrl;
    public String videoUrl;
    public String detailContent;
    public String lecturer;
    public String shareAddress;
    public String startTime;

    public List<CourseInterlocu> queList;
    public List<CourseVideo> videoList;
    public List<CourseNote> noteList;

    public int videoStatus;
}
