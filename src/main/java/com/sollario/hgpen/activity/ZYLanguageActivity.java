/*
 * Lets the user pick one of three app languages, marking the current choice with a visible check
 * image and, once a dialog is confirmed, switching the locale and restarting into
 * ZYSettingActivity. initData reads the stored language and shows exactly one indicator.
 * initListener sends each row's click to reTrueChangeLanguage, whose OK handler moves the
 * indicator and calls changeLanguage. changeLanguage applies the locale to both this activity and
 * the application context, then relaunches the settings screen on a cleared task so every screen
 * is rebuilt under the new locale.
 */
package com.sollario.hgpen.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jeremyliao.liveeventbus.LiveEventBus;
import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.util.DialogSettings;
import com.kongzue.dialog.util.TextInfo;
import com.kongzue.dialog.v3.MessageDialog;
import com.sollario.hgpen.R;
import com.sollario.hgpen.app.App;
import com.sollario.hgpen.app.Constants;
import com.sollario.hgpen.base.BaseActivity;
import com.sollario.hgpen.util.MultiLanguageUtils;
import com.sollario.hgpen.util.SPUtils;
import com.sollario.hgpen.view.ZYTitleView;

import java.util.Locale;

public class ZYLanguageActivity extends BaseActivity {
    private RelativeLayout rl_selected_korean;
    private RelativeLayout rl_selected_english;
    private RelativeLayout rl_selected_chinese;
    private ImageView iv_selected_korean;
    private ImageView iv_selected_english;
    private ImageView iv_selected_chinese;
    private ZYTitleView zy_title_view;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_zylanguage;
    }

    @Override
    protected void initView() {
        rl_selected_korean = (RelativeLayout) findViewById(R.id.rl_selected_korean);
        rl_selected_english = (RelativeLayout) findViewById(R.id.rl_selected_english);
        rl_selected_chinese = (RelativeLayout) findViewById(R.id.rl_selected_chinese);

        iv_selected_korean = (ImageView) findViewById(R.id.iv_selected_korean);
        iv_selected_english = (ImageView) findViewById(R.id.iv_selected_english);
        iv_selected_chinese = (ImageView) findViewById(R.id.iv_selected_chinese);

        zy_title_view = (ZYTitleView) findViewById(R.id.zy_title_view);

        zy_title_view.setIsBack(false, ZYSettingActivity.class);

        // Listeners are attached only after all three row fields are assigned above, because
        // initListener dereferences them.
        initListener();
    }

    @Override
    protected void initData() {
        // The stored value defaults to "" when nothing was saved. Anything that is neither the
        // Chinese nor the English constant falls to the Korean branch, so on a first run with ""
        // Korean is the one marked.
        String language = (String) SPUtils.get(mContext, App.SP_LANGUAGE, "");
        if (Constants.LANGUAGE_CHINESE.equals(language)) {
            iv_selected_korean.setVisibility(View.INVISIBLE);
            iv_selected_english.setVisibility(View.INVISIBLE);
            iv_selected_chinese.setVisibility(View.VISIBLE);
        } else if (Constants.LANGUAGE_ENGLISH.equals(language)) {
            iv_selected_korean.setVisibility(View.INVISIBLE);
            iv_selected_english.setVisibility(View.VISIBLE);
            iv_selected_chinese.setVisibility(View.INVISIBLE);
        } else {
            iv_selected_korean.setVisibility(View.VISIBLE);
            iv_selected_english.setVisibility(View.INVISIBLE);
            iv_selected_chinese.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void saveState(Bundle savedInstanceState) {

    }

    /**
     * Each row passes a Constants value that is later matched against the literals "ko", "en" and
     * "zh" in the dialog's switch. A row only takes effect if its constant equals one of those
     * literals.
     */
    private void initListener() {
        rl_selected_korean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reTrueChangeLanguage(Constants.LANGUAGE_KOREAN);
            }
        });
        rl_selected_english.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reTrueChangeLanguage(Constants.LANGUAGE_ENGLISH);
            }
        });
        rl_selected_chinese.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reTrueChangeLanguage(Constants.LANGUAGE_CHINESE);
            }
        });
    }

    public void reTrueChangeLanguage(final String languageType) {
        // These are static fields of the dialog library, so this style and menu text colour stay
        // in force for every dialog built afterwards, not just this one.
        DialogSettings.style = DialogSettings.STYLE.STYLE_IOS;
        DialogSettings.menuTextInfo = new TextInfo().setFontColor(getResources().getColor(R.color.color_E75628));
        MessageDialog.build(this)
                .setTitle(getString(R.string.user))
                .setMessage("")
                .setCancelButton(getString(R.string.cancel), new OnDialogButtonClickListener() {
                    @Override
                    public boolean onClick(BaseDialog baseDialog, View v) {
                        return false;
                    }
                })
                .setButtonOrientation(LinearLayout.HORIZONTAL)
                .setOkButton(getString(R.string.confirm), new OnDialogButtonClickListener() {
                    @Override
                    public boolean onClick(BaseDialog baseDialog, View v) {
                        // Indicators are only updated after OK is pressed, so cancelling leaves
                        // the previous mark in place. A languageType matching none of the cases
                        // changes nothing.
                        switch (languageType) {
                            case "ko": {
                                iv_selected_korean.setVisibility(View.VISIBLE);
                                iv_selected_english.setVisibility(View.INVISIBLE);
                                iv_selected_chinese.setVisibility(View.INVISIBLE);
                                // The second argument becomes the locale's country, so Korean is
                                // applied as Locale("ko", "KO") when LANGUAGE_KOREAN is "ko".
                                changeLanguage(Constants.LANGUAGE_KOREAN, "KO");
                                break;
                            }
                            case "en": {
                                iv_selected_korean.setVisibility(View.INVISIBLE);
                                iv_selected_english.setVisibility(View.VISIBLE);
                                iv_selected_chinese.setVisibility(View.INVISIBLE);
                                changeLanguage(Constants.LANGUAGE_ENGLISH, "EN");
                                break;
                            }
                            case "zh": {
                                iv_selected_korean.setVisibility(View.INVISIBLE);
                                iv_selected_english.setVisibility(View.INVISIBLE);
                                iv_selected_chinese.setVisibility(View.VISIBLE);
                                changeLanguage(Constants.LANGUAGE_CHINESE, "CN");
                                break;
                            }
                        }
                        return false;
                    }
                }).show();
    }

    /**
     * Builds a Locale from the language and country, applies it, and always finishes by
     * relaunching the settings screen on a fresh task.
     */
    private void changeLanguage(String language, String country) {
        // When both arguments are empty, the stored language and country are cleared instead, and
        // no locale is applied before the restart.
        if (TextUtils.isEmpty(language) && TextUtils.isEmpty(country)) {
            SPUtils.put(mContext, App.SP_LANGUAGE, "");
            SPUtils.put(mContext, App.SP_COUNTRY, "");
        } else {
            Locale mLocale = new Locale(language, country);
            // The locale is applied to this activity and to the application context separately, so
            // resources fetched through either context use the new language.
            MultiLanguageUtils.changeAppLanguage(this, mLocale, true);
            MultiLanguageUtils.changeAppLanguage(App.getInstance().getApplicationContext(), mLocale, true);
        }
        Intent intent = new Intent(ZYLanguageActivity.this, ZYSettingActivity.class);
        /**
         * 整个应用清除Activity任务栈，但这个Activity存在的情况下，会销毁这个Activity再重新创建，可以得到正确的目标多语言环境
         */
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // With FLAG_ACTIVITY_CLEAR_TASK, every activity in the task, including this one, is
        // destroyed, and ZYSettingActivity becomes the only screen.
        startActivity(intent);
    }

    /**
     * Changes this activity's Resources configuration directly. API 24 and later use setLocale,
     * while older versions assign the locale field, and updateConfiguration then commits the
     * change with the current display metrics.
     */
    private void setLanguage(Locale locale) {
        Resources resources = getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            config.setLocale(locale);
        } else {
            config.locale = locale;
        }
        resources.updateConfiguration(config, metrics);
        // Observers of "refresh_app_language" receive an empty string. Only the event itself
        // signals that they should refresh.
        LiveEventBus.get("refresh_app_language").post("");
    }
}
