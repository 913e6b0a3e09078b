package phone.qyg.com.qyg.model;

/**
 * One video of a course catalogue. isStud 1 = already studied; type 1 marks the video selected in
 * the list (local only).
 */
public class CourseVideo {
    public int id;
    public String title;
    public String videoUrl;
    public int isStud;
    public int type;
}
