/*
 * Turns app-specific URLs into in-app actions and carries out social sharing. treatYokaUrl opens a
 * web scheme in YKWebViewActivity, passes a bigpic action to GalaryActivity, and hands a share
 * action's decoded JSON payload to doShare. It returns whether the URL was handled. doShare sends
 * qzone shares at once; for other platforms it first fetches the image through YKImageManager and
 * builds the request inside the callback. sendWx and sendWxcircle wrap a webpage message for the
 * IWXAPI.
 */
package com.calnelor.redian.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.calnelor.fmyoudian.R;
import com.calnelor.redian.activity.DetailActivity;
import com.calnelor.redian.activity.YKWebViewActivity;
import com.calnelor.redian.galary.GalaryActivity;
import com.calnelor.redian.model.image.Callback;
import com.calnelor.redian.model.image.YKGifObject;
import com.calnelor.redian.model.image.YKImageManager;
import com.calnelor.redian.model.image.YKImageTask;
import com.calnelor.redian.model.image.YKMemoryImage;
import com.calnelor.redian.model.image.YKMultiMediaObject;
import com.calnelor.redian.share.ShareQzoneManager;
import com.calnelor.redian.share.ShareSinaManager;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class YKUrlUtil {
 	/**
 	 * Everything after this prefix is matched against the bigpic? and share? action names.
 	 */
 	private static final String YOKA_PROTOCOL = "redianaction://";
	
	/**
	 * This prefix is checked first, and the rest of the URL is passed on as the page address
	 * without any decoding.
	 */
	private static final String YOKA_PROTOCOL_WEB = "redian://web?url=";	
	private static final String PROTOCOL_BROWSER_IMAGE = "bigpic?";
	/**
	 * The gallery receives the raw text after bigpic? under this intent extra key.
	 */
	private static final String imageData = "GALARY_DATA";
	
	//share
	private static final String PROTOCOL_SHARE_SOCIAL = "share?";
	/**
	 * A share query must start with data=. The whole remainder is URL-decoded first, then this
	 * prefix is stripped and the rest is parsed as JSON.
	 */
	private static final String PROTOCOL_CONTENT_NAME = "data=";
	private static final String PROTOCOL_SHARE_PLATFORM_NAME = "platform";
	private static final String PROTOCOL_SHARE_PLATFORM_VALUE_SINAWEIBO = "sinaweibo";
	private static final String PROTOCOL_SHARE_PLATFORM_VALUE_QZONE = "qzone";
	private static final String PROTOCOL_SHARE_PLATFORM_VALUE_WEIXIN_SESSION = "weixin_session";
	private static final String PROTOCOL_SHARE_PLATFORM_VALUE_WEIXIN_TIMELINE = "weixin_timeline";
	private static final String PROTOCOL_SHARE_CONTENT_TITLE = "title";
	private static final String PROTOCOL_SHARE_CONTENT_DESC = "description";
	private static final String PROTOCOL_SHARE_CONTENT_IMAGE_URL = "imageURL";
	private static final String PROTOCOL_SHARE_CONTENT_URL = "URL";
	
	/**
	 * Returns true only when a page or gallery was started or a data= share payload was found.
	 * Unknown actions, an empty share query and other URLs return false, so the caller can handle
	 * them itself.
	 */
	public static boolean treatYokaUrl(Context ctx, String aUrl) {
		boolean consume = false;
		if (TextUtils.isEmpty(aUrl)) {
			return consume;
		}			
       if (aUrl.startsWith(YOKA_PROTOCOL_WEB) && aUrl.length() > YOKA_PROTOCOL_WEB.length()) {
			aUrl = aUrl.substring(YOKA_PROTOCOL_WEB.length());
			if (!TextUtils.isEmpty(aUrl)) {
				startWebActivity(ctx, aUrl);
				consume = true;
			} else {
				consume = false;
			}
			return consume;
		}
		
		if (aUrl != null && aUrl.startsWith(YOKA_PROTOCOL)) {
			aUrl = aUrl.substring(YOKA_PROTOCOL.length());
			if (aUrl.startsWith(PROTOCOL_BROWSER_IMAGE)) {
				aUrl = aUrl.substring(PROTOCOL_BROWSER_IMAGE.length());			
				Intent iBrowser = new Intent(ctx, GalaryActivity.class);	
				iBrowser.putExtra(imageData, aUrl);
				ctx.startActivity(iBrowser);
				consume = true;
			}else if (aUrl.startsWith(PROTOCOL_SHARE_SOCIAL)){
				aUrl = aUrl.substring(PROTOCOL_SHARE_SOCIAL.length());
				String platform,title,desc,imageUrl,pageUrl;
				if(!TextUtils.isEmpty(aUrl)){
					if(aUrl.startsWith(PROTOCOL_CONTENT_NAME)){
						try {
							// Decoding happens before the JSON is parsed, so escapes such as %22
							// become quotes. The fallback decodes with the platform default
							// charset.
							aUrl = URLDecoder.decode(aUrl, "utf-8");
						} catch (UnsupportedEncodingException e1) {
							aUrl = URLDecoder.decode(aUrl);
						}
						// Example: data=%7B%22platform%22%3A%22qzone%22%7D decodes to
						// data={"platform":"qzone"}, which leaves {"platform":"qzone"} here.
						aUrl = aUrl.substring(PROTOCOL_CONTENT_NAME.length());
						// a share request counts as handled even if its data cannot be parsed
						consume = true;
						try {
							JSONObject jO = new JSONObject(aUrl);
							// optString tolerates missing keys. A payload with no platform still
							// reaches doShare, fetches the image and then matches no sharing
							// branch.
							platform  = jO.optString(PROTOCOL_SHARE_PLATFORM_NAME);
							title = jO.optString(PROTOCOL_SHARE_CONTENT_TITLE);
							desc = jO.optString(PROTOCOL_SHARE_CONTENT_DESC);
							imageUrl = jO.optString(PROTOCOL_SHARE_CONTENT_IMAGE_URL);
							pageUrl = jO.optString(PROTOCOL_SHARE_CONTENT_URL);
							System.out.println("platform " + platform);
							System.out.println("title   " + title);
							System.out.println("desc   " + desc);
							System.out.println("imageUrl   " + imageUrl);
							System.out.println("pageUrl   " + pageUrl);
							doShare(ctx, platform, title, desc, imageUrl, pageUrl);
							consume = true;
						} catch (JSONException e) {
			
						}
					}
				}
			}
		}
		return consume;
	}
	
	/**
	 * Qzone is given the image URL directly. Every other platform waits for requestImage to invoke
	 * the callback, and the share happens there.
	 */
	public static void doShare(final Context context, final String platform, final String title, final String desc, final String imageUrl, final String pageUrl){
		//Qzone
		if(PROTOCOL_SHARE_PLATFORM_VALUE_QZONE.equals(platform)){
		  ShareQzoneManager.getInstance().share(title, desc, pageUrl, imageUrl);
		}else{
			YKImageManager.getInstance().requestImage(imageUrl, new Callback(){
	  			@Override
	  			public void callback(YKImageTask task, YKMultiMediaObject image) {
	  			  Bitmap bitmap;
	  			  // The thumbnail is a memory image's bitmap, a GIF object's first frame, or the
	  			  // bundled icon_180 drawable when the fetch gave nothing usable.
	  			  if(image!=null&&image instanceof YKMemoryImage){
	  				 bitmap=((YKMemoryImage)image).getBitmap();
	  			  }else if(image!=null&&image instanceof YKGifObject){
	  				 bitmap=((YKGifObject)image).getFrame(0);
	  			  }else{
	  				 bitmap = BitmapFactory.decodeResource(
	  				  context.getResources(), R.drawable.icon_180);
	  			  }	  
	  				  if (PROTOCOL_SHARE_PLATFORM_VALUE_WEIXIN_SESSION.equals(platform)) {
	  					// Both weixin branches depend on DetailActivity's static api. When it is
	  					// null nothing is sent. When the app package is missing, a toast is shown
	  					// instead.
	  					if (DetailActivity.api != null) {
	  						if (AppUtil.isAppInstalled(context,"com.tencent.mm")==false)
								Toast.makeText(context, R.string.weixin_not_installed,Toast.LENGTH_SHORT).show();
							else
	  					    sendWx(DetailActivity.api, bitmap, title, desc,
	  						  pageUrl);
	  					}
	  				  //weixin
	  				  } else if (PROTOCOL_SHARE_PLATFORM_VALUE_WEIXIN_TIMELINE.equals(platform)) {
	  					  if (DetailActivity.api != null) {
	  						if (AppUtil.isAppInstalled(context,"com.tencent.mm")==false)
								Toast.makeText(context, R.string.weixin_not_installed,Toast.LENGTH_SHORT).show();
							else	  					
	  						  sendWxcircle(DetailActivity.api, bitmap, title, desc,pageUrl);
	  					  }
	  				  //sina
	  				  } else if (PROTOCOL_SHARE_PLATFORM_VALUE_SINAWEIBO.equals(platform)) {
	  					  ShareSinaManager.getInstance().sendShare(bitmap, title,
	  						desc, pageUrl);
	  				  }
	  			}			
			});
		}
	
	}
	/**
	 * Builds a webpage message for the session scene, passing 100 and 100 to Util.WXBmpToByteArray
	 * for the thumbnail. sendWxcircle differs only in the timeline scene and in passing 50 and 50.
	 */
	public static void sendWx(IWXAPI api, Bitmap bitmap ,String title, String desc, String url){
		WXWebpageObject webpage=new WXWebpageObject();
		webpage.webpageUrl=url;
		WXMediaMessage msg=new WXMediaMessage(webpage);
		msg.title=title;
		msg.description=desc;		
		msg.thumbData=Util.WXBmpToByteArray(bitmap, 100, 100, false);
		System.out.println("bitmap data length = " + msg.thumbData.length);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The transaction id is the type followed by the current milliseconds, for example
		// webpage12345. Requests made in different milliseconds therefore get distinct ids.
		req.transaction= buildTransaction("webpage");
		req.message = msg;
		req.scene = SendMessageToWX.Req.WXSceneSession;
		boolean result=api.sendReq(req);
		System.out.println("send webpage result = " + result);
	}
	
	public static void sendWxcircle(IWXAPI api, Bitmap bitmap ,String title, String desc, String url){
		WXWebpageObject webpage=new WXWebpageObject();
		webpage.webpageUrl=url;
		WXMediaMessage msg=new WXMediaMessage(webpage);
		msg.title=title;
		msg.description=desc;		
		msg.thumbData=Util.WXBmpToByteArray(bitmap, 50, 50, false);
		System.out.println("bitmap data length = " + msg.thumbData.length);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction= buildTransaction("webpage");
		req.message = msg;
		req.scene = SendMessageToWX.Req.WXSceneTimeline;
		boolean result=api.sendReq(req);
		System.out.println("send webpage result = " + result);
	}
	
	private static String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}
	
	private static void startWebActivity(Context context, String url) {
		Intent viewIntent = new Intent();
		viewIntent.setClass(context, YKWebViewActivity.class);
		viewIntent.putExtra("url", url);
		context.startActivity(viewIntent);
	}
}
