/*
 * A pass-through activity that copies three extras (absolutePath, from and fileList) from its
 * starting intent into a new intent for VipImage. It starts that intent and finishes itself at
 * once, without showing anything.
 */
package com.tormelin.bookread.vipimage;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.tormelin.BaseActivity;

import java.util.ArrayList;

public class TransferNextOrPrevImage extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Absent extras read as null and are passed on as null.
        String absolutePath = getIntent().getStringExtra("absolutePath");
        String from = getIntent().getStringExtra("from");
        ArrayList<String> fileList = getIntent().getStringArrayListExtra("fileList");
        
        Intent intent = new Intent(this, VipImage.class);
        
        Bundle extras = new Bundle();
        extras.putString("absolutePath", absolutePath);
        extras.putString("from", from);
        extras.putStringArrayList("fileList", fileList);
        intent.putExtras(extras);
        startActivity(intent);
        
        TransferNextOrPrevImage.this.finish();
    }

    @Override
    public void onSkinChanged(boolean changed) {
        super.onSkinChanged(changed);
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// No key is consumed here, and the superclass handler is not called.
		return false;
	}

}
