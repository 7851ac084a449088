package com.nortavio.spring.support;

/**
 * Base of the services whose calls ServiceLogAspect logs.
 */
public abstract class AbstractService {
}
