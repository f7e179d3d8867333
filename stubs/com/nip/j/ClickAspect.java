// Stand-in for the maker's click-tracking aspect (com.nip.j.ClickAspect): only the members this project calls.
package com.nip.j;

import org.aspectj.lang.ProceedingJoinPoint;

/** Around-advice for view clicks: tracks nothing and always runs the original click. */
public class ClickAspect {
    private static final ClickAspect INSTANCE = new ClickAspect();

    public static ClickAspect aspectOf() {
        return INSTANCE;
    }

    public void aspectViewOnClick(ProceedingJoinPoint pjp) {
        try {
            pjp.proceed();
        } catch (RuntimeException | Error e) {
            throw e;
        } catch (Throwable t) {
            throw new RuntimeException(t);
        }
    }
}
