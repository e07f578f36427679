package com.brarinor.modules.spec.dao;

/**
 * The spec module's content store; the content pages hold it, and none of them calls it yet.
 */
public class ContentDao {
}
