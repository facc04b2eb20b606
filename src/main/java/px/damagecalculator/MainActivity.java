/*
 * Computes an estimated hit damage from a form of character and target stats, and compares how
 * much a proposed stat swap would raise or lower that damage. Both buttons read the same shared
 * input fields, look them up again on every click, and check that every field they need is
 * non-empty before parsing anything. If any is empty they show one common warning dialog instead.
 * The calculate path turns the three spinner selections into table indices, then multiplies
 * attack, crit, bonus, resistance, level and reaction factors into three rounded figures. The
 * compare path rebuilds the same product before and after the swap and reports the ratio as a
 * signed percentage.
 */
package px.damagecalculator;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

/**
 * Holds no fields, so every value is read fresh from the views on each click and nothing carries
 * over between presses.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Inflates the layout first, because the findViewById calls below and inside both listeners
     * only resolve once activity_main is set as the content view.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Both handlers are attached here, and all later calculation runs only in response to
        // clicks.
        Button calculate = findViewById(R.id.calculate);
        Button compare = findViewById(R.id.compare);

        //计算主逻辑
        calculate.setOnClickListener(new View.OnClickListener() {
            // Runs the whole damage calculation on each press, writing results into four text
            // views or showing the warning dialog.
            @Override
            public void onClick(View view) {
                // The item strings of these spinners must match the switch labels below exactly,
                // or the selection falls to the default case.
                Spinner monster_name =findViewById(R.id.monster_name);   //声明目标类型选择框
                Spinner element_type =findViewById(R.id.element_type);   //声明元素类型选择框
                Spinner reaction=findViewById(R.id.reaction);            //声明元素反应选择框

                //声明各输入框
                EditText reduce_resistance=findViewById(R.id.reduce_resistance);
                EditText reduce_defense=findViewById(R.id.reduce_defense);
                EditText character_level=findViewById(R.id.character_level);
                EditText monster_level=findViewById(R.id.monster_level);
                EditText atk_base=findViewById(R.id.atk_base);
                EditText atk_add=findViewById(R.id.atk_add);
                EditText attack_rate=findViewById(R.id.attack_rate);
                EditText critical_chance=findViewById(R.id.critical_chance);
                EditText critical_damage_bonus=findViewById(R.id.critical_damage_bonus);
                EditText physicalOrElementBonus=findViewById(R.id.physicalOrElementBonus);
                EditText final_damage_bonus=findViewById(R.id.final_damage_bonus);
                EditText element_proficiency=findViewById(R.id.element_proficiency);

                // Only checks that each field is non-empty; text such as "-" or "." passes here
                // but then makes the parse calls below throw NumberFormatException, which is not
                // caught.
                if(reduce_resistance.length()!=0&&character_level.length()!=0&&monster_level.length()!=0
                        &&atk_base.length()!=0&&atk_add.length()!=0&&attack_rate.length()!=0&&critical_chance.length()!=0
                        &&critical_damage_bonus.length()!=0&&physicalOrElementBonus.length()!=0
                        &&final_damage_bonus.length()!=0&&element_proficiency.length()!=0&&reduce_defense.length()!=0) {

                    //声明各展示框
                    TextView element_bonus2=findViewById(R.id.element_bonus2);
                    TextView result=findViewById(R.id.result);
                    TextView no_critical_damage=findViewById(R.id.no_critical_damage);
                    TextView critical_damage=findViewById(R.id.critical_damage);

                    // Maps the target label to a row of resistance_base; the order of these
                    // numbers must match the row order of that table, and any unmatched label
                    // silently uses row 0.
                    int monster_name_int;//记录目标类型
                    switch (monster_name.getSelectedItem().toString()) {
                        case "丘丘人":
                            monster_name_int = 0;
                            break;
                        case "丘丘人萨满":
                            monster_name_int = 1;
                            break;
                        case "深渊法师":
                            monster_name_int = 2;
                            break;
                        case "大型丘丘人":
                            monster_name_int = 3;
                            break;
                        case "岩盔王":
                            monster_name_int = 4;
                            break;
                        case "史莱姆":
                            monster_name_int = 5;
                            break;
                        case "雷莹术士":
                            monster_name_int = 6;
                            break;
                        case "雷莹":
                            monster_name_int = 7;
                            break;
                        case "债务处理人":
                            monster_name_int = 8;
                            break;
                        case "愚人众":
                            monster_name_int = 9;
                            break;
                        case "盗宝团":
                            monster_name_int = 10;
                            break;
                        case "幼岩龙蜥":
                            monster_name_int = 11;
                            break;
                        case "火骗骗花":
                            monster_name_int = 12;
                            break;
                        case "冰骗骗花":
                            monster_name_int = 13;
                            break;
                        case "骗骗花眩晕":
                            monster_name_int = 14;
                            break;
                        case "遗迹守卫":
                            monster_name_int = 15;
                            break;
                        case "遗迹追猎":
                            monster_name_int = 16;
                            break;
                        case "无相":
                            monster_name_int = 17;
                            break;
                        case "急冻树":
                            monster_name_int = 18;
                            break;
                        case "爆炎树":
                            monster_name_int = 19;
                            break;
                        case "纯水幻形":
                            monster_name_int = 20;
                            break;
                        case "风魔龙":
                            monster_name_int = 21;
                            break;
                        case "北风狼":
                            monster_name_int = 22;
                            break;
                        default:
                            monster_name_int = 0;
                    }

                    // Maps the element label to a column of resistance_base (fire, wind, thunder,
                    // water, ice, physical, rock order); an unmatched label uses column 0.
                    int element_type_int;//记录元素类型
                    switch (element_type.getSelectedItem().toString()) {
                        case "火":
                            element_type_int = 0;
                            break;
                        case "风":
                            element_type_int = 1;
                            break;
                        case "雷":
                            element_type_int = 2;
                            break;
                        case "水":
                            element_type_int = 3;
                            break;
                        case "冰":
                            element_type_int = 4;
                            break;
                        case "物理":
                            element_type_int = 5;
                            break;
                        case "岩":
                            element_type_int = 6;
                            break;
                        default:
                            element_type_int = 0;
                    }

                    // The reaction index is used only to pick a multiplier; "无" (4) and any
                    // unmatched label (-1) both fall through the next switch and keep the
                    // multiplier at 1.
                    int reaction_int;//记录元素反应
                    switch (reaction.getSelectedItem().toString()) {
                        case "火触发融化":
                            reaction_int = 0;
                            break;
                        case "火触发蒸发":
                            reaction_int = 1;
                            break;
                        case "冰触发融化":
                            reaction_int = 2;
                            break;
                        case "水触发蒸发":
                            reaction_int = 3;
                            break;
                        case "无":
                            reaction_int = 4;
                            break;
                        default:
                            reaction_int = -1;
                    }

                    //各目标的基础抗性，列顺序：火、风、雷、水、冰、物理、岩
                    double resistance_base[][] = {
                            {10, 10, 10, 10, 10, 10, 10},   //丘丘人
                            {10, 10, 10, 10, 10, 10, 10},   //丘丘人萨满
                            {10, 10, 10, 10, 10, 10, 10},   //深渊法师
                            {10, 10, 10, 10, 10, 30, 10},   //大型丘丘人
                            {10, 10, 10, 10, 10, 50, 70},   //岩盔王
                            {10, 10, 10, 10, 10, 10, 10},   //史莱姆
                            {10, 10, 50, 10, 10, -20, 10},   //雷莹术士
                            {10, 10, 50, 10, 10, -50, 10},   //雷莹
                            {50, 10, 10, 10, 10, -20, 10},   //债务处理人
                            {10, 10, 10, 10, 10, -20, 10},   //愚人众
                            {10, 10, 10, 10, 10, -20, 10},//盗宝团
                            {10, 10, 10, 10, 10, 30, 50},//幼岩龙蜥
                            {75, 35, 35, 35, 35, 35, 35},   //火骗骗花
                            {35, 35, 35, 35, 75, 35, 35},   //冰骗骗花
                            {50, 10, 10, 10, 50, 10, 10},   //骗骗花眩晕
                            {10, 10, 10, 10, 10, 70, 10},//遗迹守卫
                            {10, 10, 10, 10, 10, 50, 10},   //遗迹追猎
                            {10, 10, 10, 10, 10, 10, 10},//无相
                            {10, 10, 10, 10, 70, 30, 10},   //急冻树
                            {70, 10, 10, 10, 10, 30, 10},//爆炎树
                            {10, 10, 10, 10, 10, 15, 10},   //纯水幻形
                            {10, 10, 10, 10, 10, 10, 10},   //风魔龙
                            {10, 10, 10, 10, 10, 10, 10}    //北风狼
                    };
                    // monster_resistance first holds a resistance percentage and is then
                    // overwritten with the damage coefficient derived from it.
                    double monster_resistance, damage_rate_level, elementBonus_alteration;

                    //判断元素反应倍率
                    elementBonus_alteration = 1;
                    // Cases 0 and 3 give a 2x multiplier and cases 1 and 2 give 1.5x; any other
                    // index leaves 1, which later selects the non-reaction formula.
                    switch (reaction_int) {
                        case 0:
                            elementBonus_alteration = 2;
                            break;
                        case 1:
                            elementBonus_alteration = 1.5;
                            break;
                        case 2:
                            elementBonus_alteration = 1.5;
                            break;
                        case 3:
                            elementBonus_alteration = 2;
                            break;
                    }

                    // Looks up the base resistance by target row and element column, then
                    // subtracts the reduction; for example row 4, column 6 holds 70, and a
                    // reduction of 20 leaves 50. Integer.parseInt accepts whole numbers only, so
                    // input like 5.5 throws here.
                    monster_resistance
                            = resistance_base[monster_name_int][element_type_int]
                            - (Integer.parseInt(reduce_resistance.getText().toString()));

                    //计算抗性系数
                    if (monster_resistance >= 0)
                        monster_resistance = 1 - (monster_resistance / 100);
                    else
                        monster_resistance = 1 - (monster_resistance / 200);

                    //算角色和目标的等级系数
                    double character_level_double=Double.parseDouble(character_level.getText().toString());
                    // Level coefficient is (c+100) / ((c+100) + (m+100)*(1 -
                    // defenseReduction/100)); for character 90, target 90 and no reduction this is
                    // 190 / (190 + 190) = 0.5. A reduction of 100 makes the second term zero and
                    // the coefficient 1.
                    damage_rate_level = (character_level_double +100)
                            / ((character_level_double +100)+(100+Double.parseDouble(monster_level.getText().toString()))
                            *(1-Double.parseDouble(reduce_defense.getText().toString())/100));

                    //计算攻击力和暴击
                    double base_atk=Double.parseDouble(atk_base.getText().toString())+Double.parseDouble(atk_add.getText().toString());
                    // Talent rate is entered as a percentage, so 150 becomes 1.5.
                    double damage_rate = Double.parseDouble(attack_rate.getText().toString())/100;
                    double average_rate
                            = Double.parseDouble(critical_chance.getText().toString())/100
                            *(Double.parseDouble(critical_damage_bonus.getText().toString())/100);
                    // Element or physical bonus and the final damage bonus are added together on
                    // top of 1, so 46 and 10 give 1.56.
                    double damage_bonus = (Double.parseDouble(physicalOrElementBonus.getText().toString())/100)+1+Double.parseDouble(final_damage_bonus.getText().toString())/100;
                    double element_proficiency_double = Double.parseDouble(element_proficiency.getText().toString());
                    // Quadratic fit of mastery to a fraction: for mastery 100 it gives (-2 + 45.27
                    // + 1.0058) / 100 = 0.442758. The result is later scaled by 10/24 wherever it
                    // is applied.
                    double elementBonus = (-0.0002*element_proficiency_double*element_proficiency_double+0.4527*element_proficiency_double+1.0058)/100;
                    // Converts the fraction to the shown percentage: 0.442758 gives 100 * 0.442758
                    // * 10 / 24 ≈ 18.448.
                    double elementBonus_display = (100*elementBonus) *10/24;

                    //展示元素精通加成
                    if (element_proficiency_double==0)
                        element_bonus2.setText("0");
                    else
                        element_bonus2.setText(String.format("%.3f",elementBonus_display)+"%");

                    //计算伤害结果
                    if(elementBonus_alteration==1){
                        // Reaction multiplier 1 means no reaction, so mastery is ignored here. The
                        // expected value uses 1 + critChance*critDamage; for 60% and 120% that is
                        // 1 + 0.72 = 1.72.
                        double final_damage = base_atk * damage_rate;
                        result.setText(String.format("%.0f",final_damage * (1+average_rate) * damage_bonus * monster_resistance * damage_rate_level));
                        no_critical_damage.setText(String.format("%.0f",final_damage * damage_bonus * monster_resistance * damage_rate_level));
                        // The crit figure applies full crit damage as 1 + critDamage/100 without
                        // crit chance; all three outputs are rounded to whole numbers by %.0f.
                        critical_damage.setText(String.format("%.0f",final_damage * (1+Double.parseDouble(critical_damage_bonus.getText().toString())/100) * damage_bonus * monster_resistance * damage_rate_level));
                    }

                    else{
                        // Reaction path: the 2x or 1.5x multiplier is folded into the base damage,
                        // and each output also gains the mastery factor 1 + elementBonus*10/24,
                        // e.g. about 1.184 for mastery 100.
                        double final_damage = base_atk * damage_rate * elementBonus_alteration;
                        // Uses the same factor order as the non-reaction path, adding only the
                        // mastery term, so the three outputs differ solely in their crit factor.
                        result.setText(String.format("%.0f",(final_damage * (1+average_rate) * damage_bonus * (1 + ((elementBonus*10) /24)) * monster_resistance * damage_rate_level)));
                        no_critical_damage.setText(String.format("%.0f",(final_damage * damage_bonus * (1 + ((elementBonus*10) /24)) * monster_resistance * damage_rate_level)));
                        critical_damage.setText(String.format("%.0f",(final_damage *(1+Double.parseDouble(critical_damage_bonus.getText().toString())/100) * damage_bonus * (1 + ((elementBonus*10) /24)) * monster_resistance * damage_rate_level)));
                    }
                }

                else {
                    // Reached when any of the twelve fields is empty; no output view is changed in
                    // that case.
                    showDialog();
                }

            }
        });

        //分支逻辑：比较收益与加成增益
        compare.setOnClickListener(new View.OnClickListener()
        {
            // Works out the percentage change in damage when each listed stat moves from its pre
            // value to its post value, keeping all other inputs fixed. Result is one figure
            // without mastery and one with it.
            @Override
            public void onClick(View view)
            {
                //声明现有属性输入框
                EditText atk_base=findViewById(R.id.atk_base);
                EditText atk_add=findViewById(R.id.atk_add);
                EditText critical_chance=findViewById(R.id.critical_chance);
                EditText critical_damage_bonus=findViewById(R.id.critical_damage_bonus);
                EditText physicalOrElementBonus=findViewById(R.id.physicalOrElementBonus);
                EditText final_damage_bonus=findViewById(R.id.final_damage_bonus);
                EditText element_proficiency=findViewById(R.id.element_proficiency);
                //声明变化的属性输入框
                EditText atk_pre=findViewById(R.id.atk_pre);
                // Every stat has a pre value (what is removed) and a post value (what is added);
                // entering 0 on a side means nothing is removed or added.
                EditText atk_post=findViewById(R.id.atk_post);
                EditText atk_percent_pre=findViewById(R.id.atk_percent_pre);
                EditText atk_percent_post=findViewById(R.id.atk_percent_post);
                EditText critical_chance_pre=findViewById(R.id.critical_chance_pre);
                EditText critical_chance_post=findViewById(R.id.critical_chance_post);
                EditText critical_damage_bonus_pre=findViewById(R.id.critical_damage_bonus_pre);
                EditText critical_damage_bonus_post=findViewById(R.id.critical_damage_bonus_post);
                EditText element_bonus_pre=findViewById(R.id.element_bonus_pre);
                EditText element_bonus_post=findViewById(R.id.element_bonus_post);
                EditText element_proficiency_pre=findViewById(R.id.element_proficiency_pre);
                EditText element_proficiency_post=findViewById(R.id.element_proficiency_post);

                //声明结果展示框
                TextView profit_normal=findViewById(R.id.profit_normal);
                TextView profit_reaction=findViewById(R.id.profit_reaction);

                // Needs all seven current stats and all twelve pre/post fields non-empty; target,
                // level and resistance are not read, since they cancel out in the ratio.
                if(atk_base.length()!=0&&atk_add.length()!=0
                        &&critical_chance.length()!=0&&critical_damage_bonus.length()!=0
                        &&physicalOrElementBonus.length()!=0&&final_damage_bonus.length()!=0
                        &&element_proficiency.length()!=0
                        &&atk_pre.length()!=0&&atk_post.length()!=0
                        &&atk_percent_pre.length()!=0&&atk_percent_post.length()!=0
                        &&critical_chance_pre.length()!=0&&critical_chance_post.length()!=0
                        &&critical_damage_bonus_pre.length()!=0&&critical_damage_bonus_post.length()!=0
                        &&element_bonus_pre.length()!=0&&element_bonus_post.length()!=0
                        &&element_proficiency_pre.length()!=0&&element_proficiency_post.length()!=0)
                {
                    // Parsing the base attack on its own matters because percentage attack changes
                    // below scale only this value, not the total.
                    double base_atk_double = Double.parseDouble(atk_base.getText().toString());
                    double atk_add_double = Double.parseDouble(atk_add.getText().toString());
                    double final_atk = base_atk_double + atk_add_double;//后续要计算的基础攻击力
                    // Total attack before the swap, kept as the divisor that turns the new damage
                    // into a ratio.
                    double final_atk_guarantee = final_atk;//用于保存上述值的副本

                    // New attack removes the flat pre value, adds the flat post value, and adds
                    // base * (post% - pre%) / 100. With base 800 and added 1000, swapping 0 for 46
                    // flat gives 1846 from 1800.
                    final_atk = final_atk - Double.parseDouble(atk_pre.getText().toString()) //attack_rate类词条
                            + Double.parseDouble(atk_post.getText().toString())
                            + base_atk_double * ((-Double.parseDouble(atk_percent_pre.getText().toString())/100 + Double.parseDouble(atk_percent_post.getText().toString())/100));//attack_percentage类词条

                    double final_rate = Double.parseDouble(critical_chance.getText().toString())/100;//后续要计算的暴击直率
                    double final_rate_guarantee = final_rate;//用于保存上述值的副本
                    // Crit chance is moved by the same subtract-pre, add-post rule, as a fraction;
                    // nothing clamps it to 0..1.
                    final_rate = final_rate - (Double.parseDouble(critical_chance_pre.getText().toString())/100) + (Double.parseDouble(critical_chance_post.getText().toString())/100);

                    double final_crit_damage = Double.parseDouble(critical_damage_bonus.getText().toString())/100;//后续要计算的暴击伤害
                    // Expected crit gain before the swap, taken from the unchanged chance and
                    // damage, is used later to divide out the old crit factor.
                    double final_avg_guarantee = final_rate_guarantee * final_crit_damage;//调整前的暴击期望
                    final_crit_damage = final_crit_damage - (Double.parseDouble(critical_damage_bonus_pre.getText().toString())/100) + (Double.parseDouble(critical_damage_bonus_post.getText().toString())/100);
                    // Expected crit gain after the swap, as chance times damage; e.g. 0.6 * 1.2 =
                    // 0.72.
                    double final_avg = final_rate * final_crit_damage;//调整后的暴击期望

                    double final_bonus = Double.parseDouble(final_damage_bonus.getText().toString())/100;//最终增伤加成

                    // Starts the new damage product as attack times crit factor; talent rate is
                    // left out because it cancels in the ratio.
                    double final_damage = final_atk * (1+final_avg);//组合一部分乘算

                    double physicalOrElementBonus_double
                            =(Double.parseDouble(physicalOrElementBonus.getText().toString())/100) - (Double.parseDouble(element_bonus_pre.getText().toString())/100) + (Double.parseDouble(element_bonus_post.getText().toString())/100);//元素增伤/物伤加成

                    // Only the element bonus changes; the final damage bonus has no pre/post field
                    // and is used unchanged. result_normal divides by the old attack, crit and
                    // bonus factors, so with only the 1800 to 1846 attack change it is (1846/1800
                    // - 1) * 100 ≈ +2.556.
                    final_damage = final_damage * (1 + physicalOrElementBonus_double + final_bonus);

                    //非反应的情况：除以调整前的各项乘区
                    double result_normal = (final_damage
                            /final_atk_guarantee
                            /(1 + final_avg_guarantee)
                            /((Double.parseDouble(physicalOrElementBonus.getText().toString())/100) + 1 + final_bonus) - 1)*100;

                    // Current mastery is kept apart so its factor can be divided out after the new
                    // factor is applied.
                    double element_proficiency_guarantee = Double.parseDouble(element_proficiency.getText().toString());//元素精通基本值副本

                    // New mastery equals current minus pre plus post, the same rule used for the
                    // other stats.
                    double element_proficiency_double = element_proficiency_guarantee - Double.parseDouble(element_proficiency_pre.getText().toString()) + Double.parseDouble(element_proficiency_post.getText().toString());//调整后的元素精通值
                    // Same quadratic fit as the calculate path, applied to the new mastery value.
                    double percent = (-0.0002 * element_proficiency_double * element_proficiency_double+ element_proficiency_double * 0.4527 +1.0058)/100;//精通转换百分比
                    // Applies the new mastery factor to the product already holding the new
                    // attack, crit and bonus, so this figure combines every change.
                    final_damage = final_damage * ((10 * percent) /24 + 1);//组合一部分乘算

                    // Divides out each old factor in turn (attack, crit, bonus, then mastery) so
                    // what remains is new damage over old damage.
                    final_damage = final_damage/final_atk_guarantee;//去除调整前的攻击力
                    final_damage = final_damage/(1 + final_avg_guarantee);//去除调整前的暴击期望
                    final_damage = final_damage/((Double.parseDouble(physicalOrElementBonus.getText().toString())/100) + 1 + final_bonus);
                    final_damage = final_damage/((-0.0002 * element_proficiency_guarantee * element_proficiency_guarantee+ element_proficiency_guarantee * 0.4527 +1.0058)/100 * 10 /24 + 1);//取消精通加成


                    // Turns the ratio into a percentage change, e.g. 1.05 becomes 5.
                    double result_reaction = (final_damage - 1)*100;

                    //输出结果
                    if(result_normal>=0)
                        profit_normal.setText('+'+String.format("%.3f",result_normal)+'%');
                    else
                        profit_normal.setText(String.format("%.3f",result_normal)+'%');

                    // The '+' is a char, but joining it to a String concatenates it as text, so
                    // gains read like "+2.556%". A zero old attack divides by zero in double math,
                    // which does not throw and shows an infinite or NaN value.
                    if(result_reaction>=0)
                        profit_reaction.setText('+'+String.format("%.3f",result_reaction)+'%');
                    else
                        profit_reaction.setText(String.format("%.3f",result_reaction)+'%');

                }
                else
                    showDialog();
            }

        });

    }

    //输入框有空值报错
    private void showDialog()
    {
        // Shared by both buttons; built fresh on each call from this activity's context.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("请检查输入框不能为空");
        // The listener does nothing; pressing the button just closes the dialog through the
        // default AlertDialog behavior.
        builder.setPositiveButton("我知道了", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {

            }

        });
        // Shows the dialog without blocking, so the click handler returns at once and leaves the
        // fields as they were.
        builder.create().show();
    }

}
