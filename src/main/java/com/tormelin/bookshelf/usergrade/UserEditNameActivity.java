/*
 * Lets the user edit a nickname passed in as the "name" extra. The field is pre-filled with the
 * caret at the end, and handleAction decides the outcome. A blank trimmed name shows a toast and
 * keeps the page open. An unchanged name just finishes. A changed name is returned as the "name"
 * extra with RESULT_OK on save, or triggers a discard confirmation on back.
 */
package com.tormelin.bookshelf.usergrade;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tormelin.BaseActivity;
import com.tormelin.common.ToastUtil;
import com.tormelin.util.ClickGuard;
import com.fenlevel.swreader.R;

public class UserEditNameActivity extends BaseActivity implements View.OnClickListener
{

    /** 修改昵称 */
    EditText nameEdit;
    /** 清除昵称 */
    private ImageView clearView;
    /** 取消 */
    private TextView backView;
    /** 保存 */
    private TextView saveView;
    private Intent resultIntent;
    private String originalName;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.edit_name_activity);
        Bundle bundle = null;
        resultIntent = new Intent();
        bundle = getIntent().getExtras();
        // The starting intent must carry extras with a "name" string, because it is read and its
        // length used without null checks.
        originalName = bundle.getString("name");
        initViews();
    }

    private void initViews()
    {
        View root = findViewById(R.id.layout_top);
        TextView textView = (TextView) root.findViewById(R.id.name_label);
        textView.setText(R.string.usergrade_edit_changename);

        /** 取消TextView */
        backView = (TextView) root.findViewById(R.id.common_back);
        backView.setVisibility(View.VISIBLE);
        backView.setText("");
        backView.setBackgroundResource(R.drawable.btn_topbar_back_selector);
        backView.setOnClickListener(this);

        /** 保存TextView */
        saveView = (TextView) root.findViewById(R.id.right_view);
        saveView.setVisibility(View.VISIBLE);
        saveView.setText(R.string.common_button_save);
        saveView.setBackgroundResource(R.drawable.btn_topbar_edge_blue_selector);
        saveView.setVisibility(View.VISIBLE);
        saveView.setOnClickListener(this);

        clearView = (ImageView) findViewById(R.id.iv_clear_name);
        clearView.setOnClickListener(this);

        nameEdit = (EditText) findViewById(R.id.et_name);

        nameEdit.setText(originalName);
        nameEdit.setSelection(originalName.length());
        // NameLengthWatcher is attached after the initial setText, so the pre-filled name does not
        // trigger it.
        nameEdit.addTextChangedListener(new NameLengthWatcher(this));

    }   
    

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {				
			/** 清空昵称 */
			case R.id.iv_clear_name:
				nameEdit.setText("");
				break;
			/** 返回按钮 */
			case R.id.common_back:
				handleAction(1);
				break;
			/** 保存 */
			case R.id.right_view:
				handleAction(0);
				break;
			default:
				break;
        }
    }
    
	/**
	 * mode 0 means save, and any other value (back passes 1) means leave. The text is trimmed
	 * before any check, so "   " becomes "" and shows the empty-name toast.
	 */
	public void handleAction(int mode)
	{
		ClickGuard.hideSoftInput(this);
	    String name = null;
		if (nameEdit != null && nameEdit.getText() != null
				&& nameEdit.getText().toString() != null) {

			name = nameEdit.getText().toString().trim();
		}
		if ("".equals(name)) {

			ToastUtil.show(R.string.usergrade_edit_null_alert, Gravity.CENTER,
					Toast.LENGTH_SHORT);
		} else {
			/** 判断是否有过昵称修改 */
			if (isNameChanged(name)) {
				/** 保存昵称并退出 */
				if (mode == 0) {
					Intent intent = new Intent();
					intent.putExtra("name", name);
					setResult(RESULT_OK, intent);
					finish();
				}
				/** 询问放弃编辑 */
				else {
					showDiscardDialog();
				}
			}
			/** 判断无昵称修改，直接关闭页面 */
			else {
				finish();
			}
		}
	}

    private boolean isNameChanged(String str)
    {
        return !str.equals(originalName);
    }

    public void showDiscardDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog cannot be cancelled, so the user must press one of its two buttons. What each
        // button does is left to NameConfirmListener and NameCancelListener.
        builder.setMessage(R.string.show_nickname_change).setCancelable(false)
                .setPositiveButton("是", new NameConfirmListener(this)).setNegativeButton("否", new NameCancelListener(this));
        AlertDialog alert = builder.create();
        alert.show();
    }
}
