package com.tormelin.bookshelf.usergrade;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.tormelin.zone.personal.SimpleUrlSpan;

class UrlClickHandler implements SimpleUrlSpan.OnUrlClickListener{

    /*package*/final MessageListAdapter adapter;

    UrlClickHandler(MessageListAdapter adap){
        this.adapter = adap;
    }

    @Override
    public void onClick(String url, View widget) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        try{
            intent.setData(Uri.parse(url));
            adapter.context.startActivity(intent);
        }catch (Exception e){
            e.printStackTrace();
            if(url.startsWith("www."))
            {
                intent.setData(Uri.parse("http://"+url));
                adapter.context.startActivity(intent);
            }

        }
    }
}
