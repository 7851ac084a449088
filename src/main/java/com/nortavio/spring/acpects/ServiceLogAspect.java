/*
 * Wraps each method call on a bean whose target is an AbstractService subtype in a new LogWatch
 * per call. The LogWatch gets the arguments, start and end marks and a length limit, then either
 * the returned result or the thrown message.
 */
package com.nortavio.spring.acpects;

import com.nortavio.spring.lang.LogWatch;
import com.nortavio.spring.properties.LogProperties;

import javax.annotation.Resource;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.springframework.stereotype.Component;

@Aspect
@Component
public class ServiceLogAspect {
    @Resource
    private LogProperties logProperties;

    @Pointcut("target(com.nortavio.spring.support.AbstractService)")
    public void pointcut() {
    }

    @Around(value = "pointcut()")
    public Object around(final ProceedingJoinPoint joinPoint) throws Throwable {
        // A fresh LogWatch is made for every invocation, so concurrent calls never share watch
        // state.
        LogWatch logWatch = new LogWatch(joinPoint);
        logWatch.setMaxWatchLength(logProperties.getMaxWatchLength());
        logWatch.params(joinPoint.getArgs());
        logWatch.setStartMark("→→→→→→");
        logWatch.setEndMark("←←←←←←");
        logWatch.start();
        Object result = null;
        try {
            result = joinPoint.proceed();
        } catch (Throwable e) {
            logWatch.error(e.getMessage());
            throw e;
        }
        logWatch.success(result);
        return result;
    }
}
