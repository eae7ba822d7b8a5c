// Stand-in for the TNK Pub SDK's Vdo_iconsVO (not served): one video icon's values.
package com.tnkfactory.ad.pub.model;

import java.util.HashMap;

public final class Vdo_iconsVO {
    public HashMap<String, Object> values;

    public void parser(HashMap<String, Object> values) {
        this.values = values;
    }
}
