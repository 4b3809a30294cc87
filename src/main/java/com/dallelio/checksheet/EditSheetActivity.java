/*
 * Hosts the sheet editing fragment. A serialized "sheet" extra, when present, opens that sheet;
 * otherwise the "image" string extra, the image path chosen in the sheet list, starts a new sheet.
 */
package com.dallelio.checksheet;

import android.support.v4.app.Fragment;

import com.dallelio.checksheet.model.Sheet;
import com.dallelio.checksheet.view.EditSheetFragment;
import com.dallelio.easy.core.activity.ToolbarActivity;

public class EditSheetActivity extends ToolbarActivity {
    private EditSheetFragment fragment;

    @Override
    protected Fragment createFragment() {
        Sheet sheet= (Sheet) getIntent().getSerializableExtra("sheet");
        if (sheet!=null){
            fragment=EditSheetFragment.createFragment(sheet);
        }else {
            String image= getIntent().getStringExtra("image");
            fragment=EditSheetFragment.createFragment(image);
        }
        return fragment;
    }

}
