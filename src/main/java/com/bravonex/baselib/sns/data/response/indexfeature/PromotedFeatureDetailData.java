package com.bravonex.baselib.sns.data.response.indexfeature;

/**
 * A promoted tool on the tools page: a banner feature with an id, action and images.
 */
public class PromotedFeatureDetailData extends BannerFeatureDetailData {
}
