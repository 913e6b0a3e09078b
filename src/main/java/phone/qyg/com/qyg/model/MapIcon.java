package phone.qyg.com.qyg.model;

/**
 * Icon entry holding an id, a type and a URL.
 */
public class MapIcon {
    public int id;
    public int type;
    public String url;
}
