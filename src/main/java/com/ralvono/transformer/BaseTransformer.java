package com.ralvono.transformer;

/**
 * The page transformer base of this package's transformers: the same as the app's viewpagertransformer one.
 */
public abstract class BaseTransformer extends com.zaltarex.growup.viewpagertransformer.BaseTransformer {
}
