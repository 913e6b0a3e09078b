/*
 * Adds video-on-demand status, URL and count fields to what Base holds.
 */
package phone.qyg.com.qyg.model;

public class MyCourse extends Base {

    public int videoStatus;// 点播状态
    public String videoUrl;
    public int regCount;
    public int recCount;
    public int videoCount;

    public int isClick;//0 不可点 1可点
}
