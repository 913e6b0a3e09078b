package phone.qyg.com.qyg.model;

import java.util.List;

/**
 * Map theme group with title, image, color and nested themes; type starts at 926 for each new
 * instance.
 */
public class FitMap {
    public int id;
    public int type = 926;
    public String title;
    public String imgUrl;
    public String color;
    public List<MapTheme> content;

}
