/*
 * Routes a URL in one of three ways. URLs matching one decrypted prefix become a mail intent
 * filled from the parsed MailTo fields. URLs that lack a second prefix are sent to another
 * activity. All remaining URLs are loaded into the given WebView. It returns false only when
 * startActivity throws.
 */
package com.dorvitec.webcomponent.defaultwebview;

import android.content.Context;
import android.content.Intent;
import android.net.MailTo;
import android.net.Uri;
import android.webkit.WebView;

import com.fun.pocket.games.StringFog;

public class ExtendsWebViewClientDelegate {

  public boolean shouldOverrideUrlLoading(WebView view, String url,Context context) {
    if (!StringFog.decrypt("").isEmpty() && url.startsWith(StringFog.decrypt(""))) {// 用户邮件
      MailTo mailTo = MailTo.parse(url);

      Intent intent = new Intent(StringFog.decrypt(""));
      // The recipient goes in as a one-element array, while the cc value is passed as a plain
      // string.
      intent.putExtra(StringFog.decrypt(""), new String[] { mailTo.getTo() });
      intent.putExtra(StringFog.decrypt(""), mailTo.getBody());
      intent.putExtra(StringFog.decrypt(""), mailTo.getSubject());
      intent.putExtra(StringFog.decrypt(""), mailTo.getCc());
      intent.setType(StringFog.decrypt(""));

      try {
        context.startActivity(intent);
      } catch (Exception e) {
        return false;
      }

    }  else if(!url.startsWith(StringFog.decrypt(""))){
      final Intent intent = new Intent(
              StringFog.decrypt(""), Uri.parse(url));
      try {
        context.startActivity(intent);
      } catch (Exception e) {
        return false;
      }
    }else{
      // Any other URL stays in this WebView, and true is returned.
      view.loadUrl(url);
    }

    return true;
  }


}
