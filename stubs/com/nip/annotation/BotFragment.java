// Stand-in for the maker's tracking annotations (com.nip.annotation.BotFragment): marks a fragment for automatic tracking.
package com.nip.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface BotFragment {
}
