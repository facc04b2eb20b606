/*
 * Drives the calculator's launcher screen under Robolectric. Each test types numbers into
 * EditTexts, selects spinner entries by their shown text, clicks the calculate or compare button
 * and reads the output TextViews back as strings. A fresh activity is built before every test, so
 * typed values never carry over from one test to the next. All helpers work on the one shared
 * activity field. A click must come before any text read, because the click drains the main looper
 * so the work it queued has run.
 */
package px.damagecalculator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private Activity activity;

    // Started as Android's launcher starts it: the MAIN / LAUNCHER activity named in the manifest.
    @Before
    public void startFromLauncher() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // This is null when the manifest names no launcher activity, and the next statement then
        // throws a NullPointerException.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher
                = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start and resume and makes it visible, which
        // the isShown check in the first test relies on.
        activity = Robolectric.buildActivity(launcher, launch).setup().get();
    }

    @Test
    public void startShowsTheScreenWithTheSpinnersFilled() {
        assertTrue(activity instanceof MainActivity);
        // assertArrayEquals means the adapter must hold exactly these entries, in this order and
        // no others.
        assertEntries(R.id.monster_name, "丘丘人", "丘丘人萨满", "深渊法师", "大型丘丘人", "岩盔王", "史莱姆",
                "雷莹术士", "雷莹", "债务处理人", "愚人众", "盗宝团", "幼岩龙蜥", "火骗骗花", "冰骗骗花", "骗骗花眩晕",
                "遗迹守卫", "遗迹追猎", "无相", "急冻树", "爆炎树", "纯水幻形", "风魔龙", "北风狼");
        assertEntries(R.id.element_type, "火", "风", "雷", "水", "冰", "物理", "岩");
        assertEntries(R.id.reaction, "火触发融化", "火触发蒸发", "冰触发融化", "水触发蒸发", "无");
        assertTrue(activity.findViewById(R.id.calculate).isShown());
    }

    // 岩盔王 against 岩: resistance 70 - 30 = 40, factor 0.6. Levels 190 / (190 + 190 * 0.5) = 2/3.
    // (800 + 1200) * 1.5 = 3000, crit 1 + 0.5 * 1, bonus 1 + 0.4 + 0.1. Proficiency is shown only.
    @Test
    public void calculateWithoutReactionUsesTheTargetsResistance() {
        fillCalculate("30", "50", "100");
        pick(R.id.monster_name, "岩盔王");
        pick(R.id.element_type, "岩");
        pick(R.id.reaction, "无");
        click(R.id.calculate);

        // 2700 is the non-crit 1800 times the 1.5 crit expectation. 18.448% is 0.442758 * 10 / 24
        // for proficiency 100.
        assertEquals("2700", text(R.id.result));
        assertEquals("1800", text(R.id.no_critical_damage));
        assertEquals("3600", text(R.id.critical_damage));
        assertEquals("18.448%", text(R.id.element_bonus2));
    }

    // 火骗骗花 against 火: resistance 75 - 95 = -20, factor 1 + 20 / 200 = 1.1. Levels 0.5.
    // 3000 * 1.5 (vaporize) = 4500, crit 1.5, bonus 1.5, proficiency 0: 1 + 0.010058 * 10 / 24.
    @Test
    public void calculateWithReactionAddsMultiplierAndProficiency() {
        fillCalculate("95", "0", "0");
        pick(R.id.monster_name, "火骗骗花");
        pick(R.id.element_type, "火");
        pick(R.id.reaction, "火触发蒸发");
        click(R.id.calculate);

        // 4500 * 1.5 * 0.5 * 1.1 = 3712.5, and times 1.0041908 that gives 3728.06, shown as 3728.
        // The expected result is 3728 * 1.5 = 5592.
        assertEquals("5592", text(R.id.result));
        assertEquals("3728", text(R.id.no_critical_damage));
        assertEquals("7456", text(R.id.critical_damage));
        assertEquals("0", text(R.id.element_bonus2));
    }

    @Test
    public void calculateWithAnEmptyFieldShowsTheDialogAndWritesNothing() {
        fillCalculate("30", "50", "100");
        // Only this field is cleared after all the others were filled, so the dialog can come from
        // no other field.
        type(R.id.attack_rate, "");
        click(R.id.calculate);

        assertEmptyFieldDialog();
        // The fresh activity never wrote a result, so anything other than empty text means the
        // calculation ran despite the empty field.
        assertEquals("", text(R.id.result));
        assertEquals("", text(R.id.element_bonus2));
    }

    // Attack 2000 becomes 2000 + 800 * 40% = 2320: +16%. Proficiency 0 becomes 100, so the
    // reaction figure also gains (1 + 0.442758 * 10 / 24) / (1 + 0.010058 * 10 / 24).
    @Test
    public void compareShowsAGain() {
        fillCompare();
        type(R.id.atk_percent_post, "40");
        type(R.id.element_proficiency_post, "100");
        click(R.id.compare);

        assertEquals("+16.000%", text(R.id.profit_normal));
        // 1.16 * (1 + 0.184483) / (1 + 0.0041908) = 1.36827, shown with three decimals.
        assertEquals("+36.827%", text(R.id.profit_reaction));
    }

    // Crit chance 50% becomes 30%: (1 + 0.3) / (1 + 0.5) - 1 = -13.333%.
    @Test
    public void compareShowsALoss() {
        fillCompare();
        type(R.id.critical_chance_pre, "20");
        click(R.id.compare);

        // Both figures match because proficiency is unchanged, so the reaction factor cancels out
        // of the ratio.
        assertEquals("-13.333%", text(R.id.profit_normal));
        assertEquals("-13.333%", text(R.id.profit_reaction));
    }

    @Test
    public void compareWithAnEmptyFieldShowsTheDialogAndWritesNothing() {
        fillCompare();
        type(R.id.element_proficiency_post, "");
        click(R.id.compare);

        assertEmptyFieldDialog();
        assertEquals("", text(R.id.profit_normal));
        assertEquals("", text(R.id.profit_reaction));
    }

    private void fillCalculate(String reduceResistance, String reduceDefense, String proficiency) {
        type(R.id.reduce_resistance, reduceResistance);
        type(R.id.reduce_defense, reduceDefense);
        type(R.id.character_level, "90");
        type(R.id.monster_level, "90");
        type(R.id.atk_base, "800");
        type(R.id.atk_add, "1200");
        type(R.id.attack_rate, "150");
        type(R.id.critical_chance, "50");
        type(R.id.critical_damage_bonus, "100");
        type(R.id.physicalOrElementBonus, "40");
        type(R.id.final_damage_bonus, "10");
        type(R.id.element_proficiency, proficiency);
    }

    private void fillCompare() {
        type(R.id.atk_base, "800");
        type(R.id.atk_add, "1200");
        type(R.id.critical_chance, "50");
        type(R.id.critical_damage_bonus, "100");
        type(R.id.physicalOrElementBonus, "40");
        type(R.id.final_damage_bonus, "10");
        type(R.id.element_proficiency, "0");
        // Every pre and post delta starts at zero, so each compare test changes only what it types
        // afterwards. Pre values are taken away and post values added: crit 50 with pre 20 becomes
        // 30.
        for (int id : new int[] {R.id.atk_pre, R.id.atk_post, R.id.atk_percent_pre, R.id.atk_percent_post,
                R.id.critical_chance_pre, R.id.critical_chance_post, R.id.critical_damage_bonus_pre,
                R.id.critical_damage_bonus_post, R.id.element_bonus_pre, R.id.element_bonus_post,
                R.id.element_proficiency_pre, R.id.element_proficiency_post}) {
            type(id, "0");
        }
    }

    private void assertEmptyFieldDialog() {
        Dialog latest = ShadowDialog.getLatestDialog();
        // getLatestDialog gives null when no dialog was shown; instanceof is then false and the
        // assertion fails instead of throwing.
        assertTrue(latest instanceof AlertDialog && latest.isShowing());
        AlertDialog dialog = (AlertDialog) latest;
        // The title is found through the appcompat id because the support AlertDialog uses its own
        // title view.
        assertEquals("提示", ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals("请检查输入框不能为空", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals("我知道了", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
    }

    private void assertEntries(int spinnerId, String... entries) {
        Adapter adapter = ((Spinner) activity.findViewById(spinnerId)).getAdapter();
        String[] shown = new String[adapter.getCount()];
        for (int i = 0; i < shown.length; i++) {
            shown[i] = adapter.getItem(i).toString();
        }
        assertArrayEquals(entries, shown);
    }

    private void pick(int spinnerId, String entry) {
        Spinner spinner = activity.findViewById(spinnerId);
        // There is no break, so the last matching position wins. An entry that matches nothing
        // leaves the selection unchanged without failing.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equals(entry)) {
                spinner.setSelection(i);
            }
        }
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Runs everything queued on the main looper, so listeners and dialogs have taken effect
        // before the test reads any view.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
