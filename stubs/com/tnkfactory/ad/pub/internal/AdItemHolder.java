// Stand-in for the TNK Pub SDK's AdItemHolder (not served): the chosen ad's row.
package com.tnkfactory.ad.pub.internal;

import com.tnkfactory.framework.vo.ValueObject;

public final class AdItemHolder {
    public final ValueObject item;

    public AdItemHolder(ValueObject item) {
        this.item = item;
    }
}
