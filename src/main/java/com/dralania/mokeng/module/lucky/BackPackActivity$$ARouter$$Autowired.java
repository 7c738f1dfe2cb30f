/*
 * Copies the "KEY_POSITION" int extra from the launching intent into the target BackPackActivity's
 * position field, which later selects the starting tab.
 */
package com.dralania.mokeng.module.lucky;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class BackPackActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    BackPackActivity activity = (BackPackActivity)target;
    // When the extra is absent, the field keeps its existing value.
    activity.position = activity.getIntent().getIntExtra("KEY_POSITION", activity.position);
  }
}
