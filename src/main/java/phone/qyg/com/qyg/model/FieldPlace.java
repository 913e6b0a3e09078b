package phone.qyg.com.qyg.model;

/**
 * One date entry: date, week label and sub_date string.
 */
public class FieldPlace {
    public String date;
    public String week;
    public String sub_date;
}
