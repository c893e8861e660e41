/*
 * Lists the three kinds a material item can be; the enum carries no behavior of its own.
 */
package com.cyvazo.content.material;

public enum MaterialItemKind {
    METAL_FORM,
    GENERIC_FORM,
    NON_STAGE
}
