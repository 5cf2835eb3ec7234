// Stand-in for AppLovin MAX's ad interface, with the members that MyboLogger reads.
package com.applovin.mediation;

public interface MaxAd {
    String getNetworkName();

    String getAdUnitId();

    MaxAdFormat getFormat();

    double getRevenue();
}
