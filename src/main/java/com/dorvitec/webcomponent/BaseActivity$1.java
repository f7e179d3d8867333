package com.dorvitec.webcomponent;

import android.view.View;

import com.fun.pocket.games.StringFog;
import com.nip.j.ClickAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class BaseActivity$1 implements View.OnClickListener {

    final BaseActivity this$0;

    static {
        try {
            initJoinPoints();
        } catch (NumberFormatException e) {
            // the hidden signature is empty: the join point stays unset, as it ends up after the field initialiser
        }
    }

    BaseActivity$1(BaseActivity activity) {
        super();
        this.this$0 = activity;
    }

    @Override
    public void onClick(View view) {
        JoinPoint joinPoint = Factory.makeJP(onClickJoinPoint, this, this, view);
        ClickAspect aspect = ClickAspect.aspectOf();
        Object[] args = {this, view, joinPoint};
        aspect.aspectViewOnClick(new BaseActivity$1$AjcClosure1(args).linkClosureAndJoinPoint(69648));
    }

    static final void onClick_aroundBody0(BaseActivity$1 _this, View view, JoinPoint joinPoint) {
        if (_this.this$0.navigateClickListener != null) {
            _this.this$0.navigateClickListener.onClick(view);
        }
    }
    private static void initJoinPoints() {
        Factory factory = new Factory(StringFog.decrypt(""), BaseActivity$1.class);
        onClickJoinPoint = factory.makeSJP(StringFog.decrypt(""), factory.makeMethodSig(StringFog.decrypt(""), StringFog.decrypt(""), StringFog.decrypt(""), StringFog.decrypt(""), StringFog.decrypt(""), "", StringFog.decrypt("")), 44);
    }

    private static JoinPoint.StaticPart onClickJoinPoint = null;

}
