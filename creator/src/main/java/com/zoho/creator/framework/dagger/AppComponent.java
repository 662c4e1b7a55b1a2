package com.zoho.creator.framework.dagger;

import com.zoho.creator.framework.repository.UserRepository;
import com.zoho.creator.framework.repository.WorkSpaceRepository;
import com.zoho.creator.framework.repository.ZCAppListRepository;

/** Hands out the repositories, one of each for the process. */
public interface AppComponent {
    UserRepository getUserRepository();

    WorkSpaceRepository getWorkSpaceRepository();

    ZCAppListRepository getZCAppRepository();
}
