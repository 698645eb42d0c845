/*
 * Copies the launching intent's extras into a CommunityInfoActivity passed in as Object, using the
 * key named on each field's annotation.
 */
package com.ss.android.ugc.live.community;

import com.bytedance.router.b.c;
import com.bytedance.router.j;
import com.ss.android.ugc.core.model.ImageModel;

public class CommunityInfoActivity$$SmartRouter$$Autowired
    implements c
{
    @Override
    public void inject(Object obj)
    {
        j.getSerializationService();
        CommunityInfoActivity communityinfoactivity = (CommunityInfoActivity)obj;
        // A missing hashtag_id keeps the field's current value as the default, while the string
        // and cover fields become null when their extras are absent.
        communityinfoactivity.hashTagId = communityinfoactivity.getIntent().getLongExtra("hashtag_id", communityinfoactivity.hashTagId);
        communityinfoactivity.hashTagTitle = communityinfoactivity.getIntent().getStringExtra("hashtag_content");
        communityinfoactivity.bulletin = communityinfoactivity.getIntent().getStringExtra("extra_hashtag_bulletin");
        communityinfoactivity.ownerName = communityinfoactivity.getIntent().getStringExtra("extra_hashtag_owner");
        // The cast throws ClassCastException if the extra holds a Parcelable that is not an
        // ImageModel.
        communityinfoactivity.hashtagCover = (ImageModel)communityinfoactivity.getIntent().getParcelableExtra("extra_hashtag_cover");
        communityinfoactivity.enterFrom = communityinfoactivity.getIntent().getStringExtra("enter_from");
    }
}
