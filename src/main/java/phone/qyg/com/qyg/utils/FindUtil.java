/*
 * Stores and reads search keys as Find rows in the app-wide xUtils database. Each helper fetches
 * the DbManager from QXApplication and only prints a DbException, so failure shows up as a null
 * list or a silent no-op.
 */
package phone.qyg.com.qyg.utils;

import com.app.application.QXApplication;

import java.util.List;

import org.xutils.DbManager;
import org.xutils.ex.DbException;

import phone.qyg.com.qyg.model.Find;

public class FindUtil {


    /**
     * 查找所有的热点
     * @return
     */
    public static List<Find> findData(){
        DbManager db = QXApplication.getDB();
        List<Find> models=null;
        try {
            // Rows come back ordered by id; on a DbException models stays null, so callers must
            // handle null as well as an empty list.
            models=db.selector(Find.class).orderBy("id").findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return models;
    }
    public static void addFindKey(String key){
        DbManager db = QXApplication.getDB();
        try {
            // Looking the key up before saving keeps keys unique: a key already stored is not
            // saved a second time.
            Find find= db.selector(Find.class).where("key","=",key).findFirst();
            if (find==null){
                Find newFind=new Find(key);
                db.saveBindingId(newFind);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
    /**
     * 删除所有数据
     */
    public static void deleteFind() {
        DbManager db = QXApplication.getDB();
        try {
            db.delete(Find.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }


}
