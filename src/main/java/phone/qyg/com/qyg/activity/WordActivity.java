/*
 * Displays the plain text of a Word file whose title and URL come in the Base model passed to this
 * activity. A URL not ending in ".docx" only gets a toast. A .docx file is downloaded into the
 * cache directory, and docxText pulls its paragraphs out of the document XML. A download or parse
 * failure shows the same toast.
 */
package phone.qyg.com.qyg.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.app.base.tool.BaseActivity;
import com.app.utils.PromptManager;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import phone.qyg.com.qyg.R;
import phone.qyg.com.qyg.model.Base;

// doc, docx 文件显示: 下载后取出正文段落
@ContentView(R.layout.culture_file_txt_detail)
public class WordActivity extends BaseActivity {

    @ViewInject(R.id.back)
    TextView back;
    @ViewInject(R.id.item_content)
    TextView item_content;
    Base model;

    @Override
    public void initSucessView() {
        // initData reads model.title and model.url, so this must be set, and must not be null,
        // before initData runs.
        model = (Base) getTransModels();
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        back.setText(setAttributeText(model.title));
        // The check is case-sensitive, so a URL ending in ".DOCX" also gets the toast.
        if (!model.url.endsWith(".docx")) {
            // 旧的 .doc 格式无法在手机上读取
            PromptManager.showToast(R.string.culture_file_pc_look);
            return;
        }
        RequestParams params = new RequestParams(model.url);
        // The file name is fixed, so each download overwrites the previous one.
        params.setSaveFilePath(new File(getCacheDir(), "word.docx").getPath());
        x.http().get(params, new Callback.CommonCallback<File>() {
            @Override
            public void onSuccess(File file) {
                try {
                    item_content.setText(docxText(file));
                } catch (Exception e) {
                    PromptManager.showToast(R.string.culture_file_pc_look);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                PromptManager.showToast(R.string.culture_file_pc_look);
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * docx 的正文在 word/document.xml 中, 每个 w:p 是一段
     */
    static String docxText(File file) throws Exception {
        ZipFile zip = new ZipFile(file);
        try {
            // If the archive has no word/document.xml, the next call throws. onSuccess catches
            // that and shows the toast.
            ZipEntry entry = zip.getEntry("word/document.xml");
            InputStream in = zip.getInputStream(entry);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            String xml = out.toString("UTF-8");
            // Paragraph ends become newlines before the remaining tags are stripped; otherwise the
            // line breaks would be lost. For example, "<w:p><w:r><w:t>Hi</w:t></w:r></w:p>"
            // becomes "Hi\n".
            String text = xml.replaceAll("</w:p>", "\n").replaceAll("<[^>]+>", "");
            // "&amp;" is decoded last, so "&amp;lt;" ends up as the text "&lt;" rather than "<".
            return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                    .replace("&apos;", "'").replace("&amp;", "&").trim();
        } finally {
            // Closing the archive in finally releases it even when reading or decoding throws.
            zip.close();
        }
    }

    @Override
    public void initViewHandler() {
    }

    @Event({R.id.back})
    private void viewOnClick(View v) {
        finish();
    }
}
