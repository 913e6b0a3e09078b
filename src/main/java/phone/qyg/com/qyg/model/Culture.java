package phone.qyg.com.qyg.model;

/**
 * Culture article row adding publish time and author to Base.
 */
public class Culture extends Base {
    public String pubTime;
    public String author;

}
