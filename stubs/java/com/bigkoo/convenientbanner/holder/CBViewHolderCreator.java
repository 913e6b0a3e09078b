// Stand-in for the ConvenientBanner library's holder factory (not served by any registry):
// the banner asks it for one Holder per page.
package com.bigkoo.convenientbanner.holder;

public interface CBViewHolderCreator<Holder> {
    Holder createHolder();
}
