/*
 * Static helper that writes a DeviceRepository straight into an AddAccountV2Activity's
 * deviceRepository field, so that field cannot be private.
 */
package com.galnozo.myusage.ui.v2hybrid;

import com.galnozo.myusage.data.repository.DeviceRepository;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.QualifierMetadata;

@QualifierMetadata
@DaggerGenerated
public final class AddAccountV2Activity_MembersInjector {
  public static void injectDeviceRepository(AddAccountV2Activity instance,
      DeviceRepository deviceRepository) {
    instance.deviceRepository = deviceRepository;
  }
}
