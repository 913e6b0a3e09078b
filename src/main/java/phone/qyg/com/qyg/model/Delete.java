package phone.qyg.com.qyg.model;

/**
 * Texts and colors for a delete-confirmation popup. The title, cancel and confirm texts have
 * defaults, and all colors start at 0.
 */
public class Delete {
    public String title = "确定删除";
    public String content, quit = "取消", sure = "确定";
    public int contentColor, quitColor, sureColor, quitBGColor, sureBGColor, titleColor;

    public Delete() {

    }

    /**
     * Keeps the default title and sets only the content.
     */
    public Delete(String content) {
        this.content = content;
    }

    public Delete(String title, String content) {
        this.title = title;
        this.content = content;
    }
}
