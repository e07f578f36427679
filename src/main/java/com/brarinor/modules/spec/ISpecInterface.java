package com.brarinor.modules.spec;

/**
 * What the spec content pages may call back on the activity that hosts them.
 */
public interface ISpecInterface {
}
