/*
 * Gives pages a fixed toolbar frame. onCreate inflates a base layout holding the toolbar and a
 * content container. The overridden setContentView(int) then puts each subclass layout into that
 * container rather than replacing the whole window. The toolbar's navigation click goes to a
 * BaseActivity$1 built with this activity, and a listener passed to setOnClickNavigateListener is
 * kept in the package-visible navigateClickListener field.
 */
package com.dorvitec.webcomponent;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * 带标题栏的页面：标题栏（返回键、标题、右侧按钮）常驻，子页面布局放在标题栏下方
 * 注意：此类不能有匿名内部类，返回键的点击由 BaseActivity$1 处理
 */
public abstract class BaseActivity extends AppCompatActivity {
    protected Toolbar toolbar;
    View.OnClickListener navigateClickListener;
    private ViewGroup mContentLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // super is called on purpose: this class's own setContentView(int) needs mContentLayout,
        // which is still null at this point, and would throw.
        super.setContentView(R.layout.webcomponent_base_layout);
        toolbar = (Toolbar) findViewById(R.id.webcomponent_toolbar);
        mContentLayout = (ViewGroup) findViewById(R.id.webcomponent_content);
        toolbar.setNavigationIcon(R.drawable.webcomponent_navigate_icon);
        toolbar.setNavigationOnClickListener(new BaseActivity$1(this));
    }

    @Override
    public void setContentView(int layoutResID) {
        // Subclasses must call this after super.onCreate, where mContentLayout is set. Clearing
        // first makes a second call replace the page layout instead of stacking another copy under
        // it.
        mContentLayout.removeAllViews();
        getLayoutInflater().inflate(layoutResID, mContentLayout, true);
    }

    public void setActionBarTitle(String title) {
        // The title TextView sits inside the toolbar's layout, so the lookup is scoped to toolbar;
        // if it is absent, setText throws.
        TextView titleTv = (TextView) toolbar.findViewById(R.id.webview_title);
        titleTv.setText(title);
    }

    public void setOnClickNavigateListener(View.OnClickListener listener) {
        navigateClickListener = listener;
    }
}
