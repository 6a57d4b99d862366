/*
 * Base for tab data sources; fragment() binds the fragment they notify.
 */
package com.alvirex.download.fragments.generic;

public abstract class DDataSource {

    public abstract void fragment(DFragmentGeneric pFragment);
    
}
