package px.damagecalculator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.Adapter;
import android.widget.Spinner;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private Activity activity;

    // Started as Android's launcher starts it: the MAIN / LAUNCHER activity named in the manifest.
    @Before
    public void startFromLauncher() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher
                = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        activity = Robolectric.buildActivity(launcher, launch).setup().get();
    }

    @Test
    public void startShowsTheScreenWithTheSpinnersFilled() {
        assertTrue(activity instanceof MainActivity);
        assertEntries(R.id.monster_name, "丘丘人", "丘丘人萨满", "深渊法师", "大型丘丘人", "岩盔王", "史莱姆",
                "雷莹术士", "雷莹", "债务处理人", "愚人众", "盗宝团", "幼岩龙蜥", "火骗骗花", "冰骗骗花", "骗骗花眩晕",
                "遗迹守卫", "遗迹追猎", "无相", "急冻树", "爆炎树", "纯水幻形", "风魔龙", "北风狼");
        assertEntries(R.id.element_type, "火", "风", "雷", "水", "冰", "物理", "岩");
        assertEntries(R.id.reaction, "火触发融化", "火触发蒸发", "冰触发融化", "水触发蒸发", "无");
        assertTrue(activity.findViewById(R.id.calculate).isShown());
    }

    private void assertEntries(int spinnerId, String... entries) {
        Adapter adapter = ((Spinner) activity.findViewById(spinnerId)).getAdapter();
        String[] shown = new String[adapter.getCount()];
        for (int i = 0; i < shown.length; i++) {
            shown[i] = adapter.getItem(i).toString();
        }
        assertArrayEquals(entries, shown);
    }
}
