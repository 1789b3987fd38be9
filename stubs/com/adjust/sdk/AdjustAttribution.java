// Stand-in for the Adjust attribution SDK's attribution record.
package com.adjust.sdk;

public class AdjustAttribution {
    public String campaign;
    public String adid;
}
