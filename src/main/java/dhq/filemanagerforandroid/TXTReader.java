package dhq.filemanagerforandroid;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import dhq.common.data.ObjItem;
import dhq.common.ui.ActivityBase;
import dhq.common.util.EncodingDetect;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Read-only viewer for text files too large for the editor: the file of the Intent's data (a file URI)
 * is read on a worker thread in its detected encoding and shown as a list of text blocks, so that only
 * the visible part is laid out. The title is the name of the "openItem" extra, else the file name.
 */
public class TXTReader extends ActivityBase {
    private static final int BLOCK_CHARS = 4000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = getIntent().getData();
        if (uri == null || uri.getPath() == null) {
            finish();
            return;
        }
        setContentView(dhq.common.ui.R.layout.txtreader);
        File file = new File(uri.getPath());
        ObjItem item = (ObjItem) getIntent().getSerializableExtra("openItem");
        ((TextView) findViewById(R.id.title)).setText(item != null && !TextUtils.isEmpty(item.ObjName) ? item.ObjName : file.getName());
        ListView list = findViewById(R.id.list);
        new Thread(() -> {
            List<String> blocks = readBlocks(file);
            runOnUiThread(() -> list.setAdapter(new ArrayAdapter<>(TXTReader.this, android.R.layout.simple_list_item_1, blocks)));
        }).start();
    }

    private List<String> readBlocks(File file) {
        List<String> blocks = new ArrayList<>();
        String encoding = EncodingDetect.getJavaEncode(file.getPath());
        Charset charset = encoding != null && Charset.isSupported(encoding) ? Charset.forName(encoding) : Charset.forName("UTF-8");
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), charset))) {
            StringBuilder block = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                if (block.length() > 0 && block.length() + line.length() > BLOCK_CHARS) {
                    blocks.add(block.toString());
                    block.setLength(0);
                }
                if (block.length() > 0) {
                    block.append('\n');
                }
                block.append(line);
            }
            if (block.length() > 0) {
                blocks.add(block.toString());
            }
        } catch (IOException e) {
            blocks.add(e.getMessage() == null ? file.getPath() : e.getMessage());
        }
        return blocks;
    }
}
