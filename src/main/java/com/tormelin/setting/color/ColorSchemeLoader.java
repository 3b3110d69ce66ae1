package com.tormelin.setting.color;

import android.content.Context;
import android.graphics.Color;

import com.tormelin.setting.ColorSettingLoader;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ColorSchemeLoader {
	private String pathPrefix = "textbackimage/";
	/**
	 * Sets both the array length and the folder numbers that are read; the value 1 reads only
	 * textbackimage/1.
	 */
	private int schemeCount  = 1;

	public ColorScheme[] loadSchemes(Context context){
		ColorScheme[] schemes = new ColorScheme[schemeCount];
		String cfgFile = "";
		for( int index = 1; index < schemeCount+1; index++){
			// The entry is created before the try, so a scheme whose file fails still occupies its
			// slot, with only the fields set before the failure.
			schemes[index-1] = new ColorScheme();
			try{
				cfgFile = pathPrefix + index + "/cfg.ini";
				
				String backImageUrl = pathPrefix + index + "/image.jpg";
				String thumbUrl = pathPrefix + index + "/image.jpg";

				schemes[index-1].setBackImagePath(backImageUrl);
				schemes[index-1].setThumbPath(thumbUrl);
				
				try( InputStream inputStream = context.getAssets().open(cfgFile);
				InputStreamReader isr = new InputStreamReader( inputStream);
				BufferedReader reader = new BufferedReader( isr)){
				String str = reader.readLine();
				str = reader.readLine();
				// Keeps the text after the first '='. If the line has no '=', indexOf gives -1 and
				// the whole line is kept.
				String name = str.substring( str.indexOf("=")+1);
				schemes[index-1].setName(name);
				str = reader.readLine();
				str = reader.readLine();
				str = str.substring( str.indexOf("=")+1);
				int colorARGB = -1594098717;	//默认颜色为 0xA0FBFBE3
				if( !"null".equals( str))
					colorARGB = ColorSettingLoader.parseColor(str);
				ColorSettingLoader.putColor(name, colorARGB);
				str = reader.readLine();
				str = str.substring( str.indexOf("=")+1);
				// A missing line makes readLine return null, and fewer than three parts throws in
				// parseColor; the catch below swallows either, and the loop moves on to the next
				// folder.
				String[] s = str.split(",");
				schemes[index -1].setPrimaryColor(parseColor(s));
				str = reader.readLine();
				str = str.substring( str.indexOf("=")+1);
				s = str.split(",");
				schemes[index -1].setSecondaryColor(parseColor(s));
				}
			}catch( Exception e){
				
			}
		}
		ColorSettingLoader.save();
		return schemes;
	}
	
	public int getSchemeCount(){
		return schemeCount;
	}
	
	private int parseColor( String[] s){
		String R = s[0];
		String G = s[1];
		String B = s[2];
		// Each channel is a fraction scaled by 256, so 0.5 gives 128 and 0.25 gives 64; 1.0 is capped at 255.
		return Color.rgb( Math.min( 255, (int)( Float.parseFloat( R) * 256)), Math.min( 255, (int)( Float.parseFloat( G) * 256)), Math.min( 255, (int)( Float.parseFloat( B) * 256)));
	}
}
