/*
 * Wraps the click body of BaseActivity$1 as an AspectJ AroundClosure, so advice around that click
 * can run the body through run.
 */
package com.dorvitec.webcomponent;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Around closure of BaseActivity$1.onClick: runs the original click body
 */
public class BaseActivity$1$AjcClosure1 extends AroundClosure {

    public BaseActivity$1$AjcClosure1(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        // Slot 0 must hold the listener, slot 1 the View and slot 2 the JoinPoint, or these casts
        // throw.
        Object[] state = this.state;
        BaseActivity$1.onClick_aroundBody0((BaseActivity$1) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
