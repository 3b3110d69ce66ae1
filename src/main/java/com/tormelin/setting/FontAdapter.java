/*
 * Drives the font grid on a font settings screen. Each tile's icons depend on the FontInfo price
 * code, its hasBuy flag, whether TypefaceManager lists the font as installed, and the font name
 * saved in SettingManager. A tile click reaches onFontItemClick through FontItemClickListener2.
 * That method applies an installed font, opens a buy dialog or login, starts a download through
 * FontPaymentTask, or opens file transfer. Confirming a purchase goes through
 * FontBuyConfirmListener to buyFont, which calls the server and then starts the download. Price -3
 * draws the default-font tile, -2 the add_font tile, and -5 marks a font whose download was
 * started.
 */
package com.tormelin.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.tormelin.common.ToastUtil;
import com.tormelin.common.data.ImageLoader;
import com.tormelin.common.net.NetRequest;
import com.tormelin.common.widget.dialog.ChangduDialog;
import com.tormelin.miniserver.FileTransferActivity;
import com.tormelin.netprotocol.ProtocolData.BuyFontResponse;
import com.tormelin.netprotocol.ProtocolData.FontInfo;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.payment.PaymentHandler;
import com.tormelin.setting.color.ColorSetting;
import com.tormelin.setting.color.TypefaceEntity;
import com.tormelin.setting.color.TypefaceManager;
import com.tormelin.zone.sessionmanage.SessionCallback;
import com.tormelin.zone.sessionmanage.SessionManager;
import com.tormelin.zone.sessionmanage.UserLoginActivity;
import com.changdupay.recharge.PaymentLauncher;
import com.changdupay.app.PaymentManager;
import com.fenlevel.swreader.R;

import java.io.File;
import java.util.ArrayList;

public class FontAdapter extends BaseAdapter{
    
    private LayoutInflater inflater;
    /**
     * The list shown by the grid. getView, the click listeners, FontBuyConfirmListener and
     * onFontItemClick all index into it by position. setFonts replaces it without refreshing the
     * view.
     */
    ArrayList<FontInfo> fonts;
    /**
     * Must be an Activity, because onFontItemClick, startRecharge and buyFont cast it. Most font
     * changes are applied only when it is a ColorSetting.
     */
    Context context;
    private ImageLoader imageLoader;
    private String fontDirPath;
    /**
     * Bound to the main looper; buyFont uses its synchronous pullSync.
     */
    private NetRequest callbackHandler;
    private SettingManager settings;
    /**
     * Holds the most recent FontPaymentTask started by startFontDownload.
     */
    private PaymentHandler paymentTask;
    /**
     * Written by FontImageLoadListener after each preview load and shared by all tiles, so it
     * holds whichever image arrived last.
     */
    Bitmap previewBitmap;
    
    public FontAdapter(Context _context, ArrayList<FontInfo> list){
        inflater = LayoutInflater.from(_context);
        fonts = list;
        imageLoader = new ImageLoader();
        callbackHandler = new NetRequest(Looper.getMainLooper());
        context = _context;
        settings = SettingManager.getInstance();
        // Runs in the constructor so that a saved font which is no longer installed falls back to
        // the default name before the first getView.
        ensureCurrentFont();
    }
    
    public void setFonts(ArrayList<FontInfo> infos) {
        fonts = infos;
    }
    
    public ArrayList<FontInfo> getFonts() {
        return fonts;
    }
    
    @Override
    public int getCount() {
        return fonts.size();
    }

    @Override
    public Object getItem(int position) {
        return position > fonts.size() ? null : fonts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id. getView also sets it as the row view's id, so
        // onFontItemClick and buyFont can find the row again.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final FontInfo font = fonts.get(position);
        // New views are inflated and bound once; a recycled view reuses the ViewHolder kept in its
        // tag.
        if(convertView == null){
            convertView = inflater.inflate(R.layout.font_pay_face_item, null);
        }
        
        ViewHolder holder = null;
        if (convertView.getTag() instanceof ViewHolder) {
            holder = (ViewHolder)convertView.getTag();
        } else {
            holder = new ViewHolder();
            holder.bindViews(convertView);
        }
        
        // Default tile: the check mark shows only when the saved font name equals this hard-coded
        // name.
        if (font.price == -3) {
            if (settings.getFontName().equals("默认")) {
                holder.hasPayIcon.setVisibility(View.VISIBLE);
            } else {
                holder.hasPayIcon.setVisibility(View.GONE);
            }
            holder.fontImgBg.setVisibility(View.VISIBLE);
            holder.fontImgBg.setBackgroundResource(R.drawable.font_pay_default);
            holder.fontImgBg.setImageBitmap(null);
            holder.fontNameView.setText(font.fontName);
            holder.needPayIcon.setVisibility(View.GONE);
            holder.downloadBar.setVisibility(View.GONE);
            holder.payBg.setBackgroundResource(R.drawable.font_bg);
            holder.fontTextView.setVisibility(View.GONE);
            holder.priceZeroIcon.setVisibility(View.GONE);
            holder.needLoadIcon.setVisibility(View.GONE);
        } else if (font.price == -2) {
            holder.payBg.setBackgroundResource(R.drawable.add_font);
            holder.fontNameView.setText(font.fontName);
            holder.hasPayIcon.setVisibility(View.GONE);
            holder.needLoadIcon.setVisibility(View.GONE);
            holder.fontImgBg.setVisibility(View.GONE);
            holder.priceZeroIcon.setVisibility(View.GONE);
            holder.fontTextView.setVisibility(View.GONE);
            holder.downloadBar.setVisibility(View.GONE);
            holder.needPayIcon.setVisibility(View.GONE);
        } else {
            holder.fontTextView.setVisibility(View.GONE);
            holder.payBg.setBackgroundResource(R.drawable.font_bg);
            // A price of -1 or above hides the progress bar. Other negative prices, such as the -5
            // set while downloading, leave the bar as it was.
            if (font.price >= -1) {
                holder.downloadBar.setVisibility(View.GONE);
            }
                // For a bought font the download icon shows only when the font is not installed,
                // its price is not -1 and no progress bar is visible. Example: a bought font at -5
                // keeps its bar and hides the icon.
                if (font.hasBuy) {
                    holder.needPayIcon.setVisibility(View.GONE);
                    if(hasFont(font.fontName)){
                        holder.needLoadIcon.setVisibility(View.GONE);
                    } else {
                        if (font.price == -1) {
                            holder.needLoadIcon.setVisibility(View.GONE);
                        } else if (holder.downloadBar.getVisibility() == View.VISIBLE) {
                            holder.needLoadIcon.setVisibility(View.GONE);
                        } else {
                            holder.needLoadIcon.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    holder.needPayIcon.setVisibility(View.VISIBLE);
                }
                // A price of 0 shows the free icon.
                if (font.price == 0) {
                    holder.priceZeroIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.priceZeroIcon.setVisibility(View.GONE);
                }
                // The check mark follows the font name saved in SettingManager.
                if ((settings.getFontName()).equals(font.fontName)) {
                    holder.hasPayIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.hasPayIcon.setVisibility(View.GONE);
                }
                // When fontImg is "local", the font name is drawn in its own installed typeface.
                // Otherwise fontImg is loaded as an image URL.
                if (font.fontImg.equals("local")) {
                    holder.fontImgBg.setVisibility(View.GONE);
                    holder.fontTextView.setVisibility(View.VISIBLE);
                    holder.fontTextView.setTypeface(TypefaceManager.getTypeface(font.fontName));
                } else {
                    holder.fontTextView.setVisibility(View.GONE);
                    holder.fontImgBg.setVisibility(View.VISIBLE);
                    loadFontImage(holder.fontImgBg, font.fontImg);
                    holder.fontImgBg.setBackgroundDrawable(null);
                }
                holder.fontNameView.setText(font.fontName);
        }
        
        // Each bind creates a new listener that captures this FontInfo and position.
        convertView.setOnClickListener(new FontItemClickListener2(this, font, position));
        // This id lets findViewById(position) find the row later.
        convertView.setId(position);
        convertView.setTag(holder);
        return convertView;
    }
    
    /**
     * Does nothing when the view is null. prepare runs before pullDrawable for the same URL, and
     * FontImageLoadListener puts the result into this tile's view.
     */
    public void loadFontImage(final ImageView imageView, final String imageUrl) {
        if (imageView == null || imageLoader == null) {
            return;
        }
        imageLoader.prepare(imageUrl);
        
        imageLoader.pullDrawable(null, imageUrl, R.drawable.font_pay_default, new FontImageLoadListener(this, imageView));
    }
    
    /**
     * Caches a tile's child views so a rebind avoids repeated findViewById calls. bindViews must
     * run before any field is read.
     */
    public class ViewHolder {
        void bindViews(View convertView) {
            payBg = (RelativeLayout)convertView.findViewById(R.id.font_pay_bg);
            hasPayIcon = (ImageView)convertView.findViewById(R.id.has_pay_font);
            fontImgBg = (ImageView)convertView.findViewById(R.id.img_bg_font);
            fontNameView = (TextView)convertView.findViewById(R.id.font_name);
            downloadImg = (ImageView)convertView.findViewById(R.id.download_img);
            fontTextView = (TextView)convertView.findViewById(R.id.font_text);
            downloadBar = (ProgressBar)convertView.findViewById(R.id.download_bar);
            needLoadIcon = (ImageView)convertView.findViewById(R.id.font_need_load);
            needPayIcon = (ImageView)convertView.findViewById(R.id.font_need_pay);
            priceZeroIcon = (ImageView)convertView.findViewById(R.id.font_price_zero);
        }
        
        RelativeLayout payBg;
        ImageView hasPayIcon;
        ImageView fontImgBg;
        TextView fontNameView;
        ImageView downloadImg;
        TextView fontTextView;
        ProgressBar downloadBar;
        ImageView needLoadIcon;
        ImageView needPayIcon;
        ImageView priceZeroIcon;
    }

    /**
     * Routing by position: tiles strictly between the first and the last go through install, buy
     * or download, and the last tile opens file transfer. Any other position, such as 0, selects
     * the default font. Example: with 5 tiles, 1 to 3 are fonts, 4 is the add tile and 0 is the
     * default.
     */
    void onFontItemClick(boolean hasBuy, int position, int price) {
        if(position > 0 && position < fonts.size() - 1) {
            // An installed font is applied at once: it is saved through ColorSetting, stored in
            // SettingManager and the list is handed back. Outside ColorSetting, nothing happens.
            if(hasFont(fonts.get(position).fontName)){
                Activity mActivity = (Activity)context;
                if(mActivity instanceof ColorSetting) {
                    ColorSetting colorSetting = (ColorSetting)mActivity;
                    colorSetting.saveFontStyle(fonts.get(position).fontName, true);
                    settings.setFontName(fonts.get(position).fontName);
                    colorSetting.setFontList(fonts);
                }
            } else {
                if (!hasBuy) {
                    if(SessionManager.isLoggedIn()){
                        SessionCallback callback = SessionManager.getSession();
                        // A balance above 600 gives the confirm dialog, otherwise the recharge
                        // variant. A user who is not logged in gets the login screen instead.
                        if (callback.getBalance() > 600) {
                            showBuyDialog(true, position, price);
                        } else {
                            showBuyDialog(false, position, price);
                        }
                    } else {
                        Intent intent = new Intent(context,UserLoginActivity.class);
                        context.startActivity(intent);
                    }
                } else {
                    // Setting the price to -5 stops getView from hiding the progress bar on a
                    // rebind. The row is then found by its id to hide the download icon and show
                    // the bar at zero.
                    startFontDownload(null, fonts, position);
                    fonts.get(position).price = -5;
                    View view = ((Activity)context).findViewById((int)getItemId(position));
                    ((ImageView)view.findViewById(R.id.font_need_load)).setVisibility(View.GONE);
                    (view.findViewById(R.id.download_bar)).setVisibility(View.VISIBLE);
                    ((ProgressBar)view.findViewById(R.id.download_bar)).setProgress(0);
                    Activity mActivity = (Activity)context;
                    if(mActivity instanceof ColorSetting) {
                        ((ColorSetting)mActivity).setFontList(fonts);
                    }
                }
            }
        } else if (position == fonts.size() - 1) {
            // Opens file transfer with fromTypeFace set to true and asks for a result under
            // request code 1110.
            Intent intent = new Intent(context, FileTransferActivity.class);
            Bundle bundle = new Bundle();
            bundle.putBoolean("fromTypeFace", true);
            intent.putExtras(bundle);
            ((Activity)context).startActivityForResult(intent, 1110);
        } else {
            Activity mActivity = (Activity)context;
            if(mActivity instanceof ColorSetting) {
                ColorSetting colorSetting = (ColorSetting)mActivity;
                // Saves the default font through its string resource, stores it in SettingManager
                // and refreshes ColorSetting's list.
                colorSetting.saveFontStyle(colorSetting.getResources().getString(R.string.string_defaule), true);
                settings.setFontName(colorSetting.getResources().getString(R.string.string_defaule));
                colorSetting.setFontList(fonts);
            }
        }
    }
    
    /**
     * The message is the needed price plus a have-money or no-money line, and the positive button
     * reads confirm or recharge to match. Both buttons go to FontBuyConfirmListener, which checks
     * the balance again. The text sits in a ScrollView so a long message can scroll.
     */
    private void showBuyDialog(boolean payable, int position, int price){  
        String message = "";
        String btnTitle = "";
        
        message += context.getString(R.string.font_pay_dialog_need) + String.valueOf(price);
        if (payable) {
            message += context.getString(R.string.font_pay_dialog_hasmoney);
            btnTitle = context.getString(R.string.common_btn_confirm);
        } else {
            message += context.getString(R.string.font_pay_dialog_nomoney);
            btnTitle = context.getString(R.string.usergrade_recharge);
        }
        
        ChangduDialog.AlertDialogBuilder builder = new ChangduDialog.AlertDialogBuilder(context);
        builder.setTitle(R.string.title_listen_dialog);
        
        TextView tv = new TextView(context);
        ScrollView scrollView = new ScrollView(context);
        tv.setTextColor(context.getResources().getColor(R.color.common_black));
        tv.setTextSize(20);
        tv.setPadding(10,10,10,10);
        tv.setText(message);
        tv.setScrollContainer(true);
        scrollView.addView(tv);
        builder.setView(scrollView);
        
        builder.setPositiveButton(btnTitle, new FontBuyConfirmListener(this, position));
        builder.setNegativeButton(R.string.cancel, new DismissDialogListener(this));
        builder.create().show();
    }
    
    /**
     * Copies the session's account, session id, balance, gift balance and user id into
     * PaymentManager before launching payment. Without a session, or with a user id of zero or
     * less, it opens login for request code 10 instead.
     */
    public void startRecharge(){
        if (SessionManager.isLoggedIn()) {
            
            SessionCallback session = SessionManager.getSession();
            if (session != null && session.getUserId() > 0) {
                String accountName = "";
                if((session.getAccount() == null) || (session.getAccount().equals("")))  {
                    accountName = session.getAccount();
                }
                else {
                    accountName = session.getAccount();
                }
                PaymentManager.getInstance().userInfo.accountName = accountName;
                PaymentManager.getInstance().userInfo.sessionId = session.getSessionId();
                PaymentManager.getInstance().userInfo.balance = session.getBalance();
                PaymentManager.getInstance().userInfo.giftBalance = session.getGiftBalance();
                PaymentManager.getInstance().userInfo.userId = session.getUserId();
                
                PaymentLauncher.launch((Activity)context);
            }else{
                Intent intent = new Intent((Activity)context,UserLoginActivity.class);
                ((Activity)context).startActivityForResult(intent, 10);
            }
        } else {
            Intent intent = new Intent((Activity)context, UserLoginActivity.class);
            ((Activity)context).startActivityForResult(intent, 10);
        }
    }
    
    /**
     * Packs the chosen FontInfo's price and download URL into a TypefaceEntity. It then starts a
     * FontPaymentTask that gets R.string.font plus a path separator as extra info.
     */
    private void startFontDownload(TypefaceEntity font, ArrayList<FontInfo> fontList, int position) {
        fontDirPath = context.getString(R.string.font) + File.separator;
        TypefaceEntity entity = new TypefaceEntity();
        entity.setPriceText(String.valueOf(fontList.get(position).price));
        entity.setDownloadUrl(fontList.get(position).downloadUrl);
        entity.setPrice(fontList.get(position).price);
        paymentTask = new FontPaymentTask(this, (Activity)context, entity, fontList, position);
        paymentTask.setExtraInfo(fontDirPath);
        paymentTask.start();
    }
    
    /**
     * Sends the purchase for fontId as request 20007 through pullSync, so the caller waits for the
     * server. A non-empty downloadUrl in the reply counts as success.
     */
    void buyFont(String fontId, int position) {
        NetWriter writer = new NetWriter();
        writer.append("FontId", fontId);
        String url = writer.url(20007);
        
        BuyFontResponse response = callbackHandler.pullSync(NetRequest.RequestType.ACT, 20007, url.toString(), BuyFontResponse.class);
        if (!TextUtils.isEmpty(response.downloadUrl)) {
            ToastUtil.show(context.getString(R.string.font_pay_success), Gravity.CENTER, Toast.LENGTH_SHORT);
            Activity mActivity = (Activity)context;
            if(mActivity instanceof ColorSetting) {
                ((ColorSetting)mActivity).resetFontController();
                startFontDownload(null, fonts, position);
                fonts.get(position).price = -5;
                
                View view = ((Activity)context).findViewById((int)getItemId(position));
                ((ImageView)view.findViewById(R.id.font_need_load)).setVisibility(View.GONE);
                (view.findViewById(R.id.download_bar)).setVisibility(View.VISIBLE);
                ((ProgressBar)view.findViewById(R.id.download_bar)).setProgress(0);
                Activity Mactivity = (Activity)context;
                if(mActivity instanceof ColorSetting) {
                    ((ColorSetting)Mactivity).setFontList(fonts);
                }
                
            }
        } else {
            ToastUtil.show(context.getString(R.string.font_pay_fail), Gravity.CENTER, Toast.LENGTH_SHORT);
        }
    }
    
    /**
     * Scans TypefaceManager's installed fonts for an exact name match. An empty list gives false.
     */
    private boolean hasFont(String text) {
        ArrayList<FontInfo> settingFonts = getLocalFonts();
        if(settingFonts.size() > 0) {
            for(int i =0; i < settingFonts.size(); i ++) {
                if(text.equals(settingFonts.get(i).fontName)) {
                    return true;
                }
            }
        }
        return false;
    }
    
    private ArrayList<FontInfo> getLocalFonts() {
        return TypefaceManager.getFontInfos();
    }
    
    /**
     * If the saved font is not installed, falls back to the hard-coded default name, but only when
     * the context is a ColorSetting. saveFontStyle gets false here, while clicks pass true.
     */
    private void ensureCurrentFont(){
        if(!hasFont(settings.getFontName())){
            Activity _activity = (Activity)context;
            if(_activity instanceof ColorSetting){
                ColorSetting colorSetting = (ColorSetting)_activity;
                settings.setFontName("默认");
                colorSetting.saveFontStyle("默认", false);
            }
        }
    }
}
