/*
 * Lets the user edit one profile field, chosen by the "flag" intent extra and pre-filled from the
 * "extra" intent extra, and posts it as a multipart form together with the user id. afterView
 * calls initTitle, which stores the flag, sets the title and shows the matching input. Only after
 * that does it wire the save button to commit. commit switches on the same flag to read the same
 * widget and map it to the server's field name. The activity closes only when the response parses
 * to a User.
 */
package cn.pritadex.app.activities;

import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;

import cn.pritadex.app.R;
import cn.pritadex.app.bean.User;
import cn.pritadex.app.bean.helper.ResultHelper;
import cn.pritadex.app.utils.AsyncTaskUtil;
import cn.pritadex.app.utils.UIHelper;
import cn.pritadex.app.utils.UserHelper;
import cn.pritadex.app.views.HeadView;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;

@EActivity(R.layout.activity_edit)
public class EditSelfInfoActivity extends  BaseActivity
{
    @ViewById
    HeadView headView;
    @ViewById
    EditText etName;

    @ViewById
    EditText etDisc;

    @ViewById
    EditText etTaste;

    @ViewById
    EditText etJob;

    @ViewById
    EditText etAddress;

    @ViewById
    EditText etIncome;

    @ViewById
    EditText etConstellation;

    @ViewById
    DatePicker birthdate;


    /**
     * Overwritten by initTitle with the intent's flag before the save listener exists, so commit
     * reads the same flag that chose the visible input.
     */
    String flag = "name";

    @AfterViews
    void afterView()
    {
        // Runs before the save click listener is attached, so flag and the visible input are set
        // before any commit can happen.
        initTitle(getIntent().getStringExtra("flag"));
        headView.showSave();
        // The save button lives inside headView, so it is looked up there rather than in the
        // activity layout.
        headView.findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commit();
            }
        });
    }

    private void commit()
    {
        // Hides the keyboard first so it does not stay open while the request runs or after
        // finish().
        hideInputSoft();
        MultipartEntity params = new MultipartEntity();
        try
        {
            // The flag picks both the widget to read and the form key, and the keys differ from
            // the flags, e.g. "job" is sent as "career" and "constellation" as "constellatory". A
            // flag with no case adds no field, and only the id is posted.
            switch (flag)
            {
                case "birthdate" :
                    // DatePicker months are zero-based, hence the +1. For example, 5 March 1990
                    // reads month 2 and gives "1990-3-5", with no zero padding.
                    String birth = birthdate.getYear() + "-" + (birthdate.getMonth()+1) + "-" + birthdate.getDayOfMonth();
                    params.addPart("birthday", new StringBody(birth));
                    break;
                case "income" :
                    String income = etIncome.getText().toString();
                    // UTF-8 is given explicitly so non-ASCII input such as Chinese text is encoded
                    // as UTF-8 in the part.
                    params.addPart("income", new StringBody(income,Charset.forName("UTF-8")));
                    break;
                case "address" :
                    String address = etAddress.getText().toString();
                    params.addPart("address", new StringBody(address,Charset.forName("UTF-8")));
                    break;
                case "job" :
                    String job = etJob.getText().toString();
                    params.addPart("career", new StringBody(job,Charset.forName("UTF-8")));
                    break;
                case "disc" :
                    String disc = etDisc.getText().toString();
                    params.addPart("discription", new StringBody(disc,Charset.forName("UTF-8")));
                    break;
                case "name" :
                    String name = etName.getText().toString();
                    params.addPart("username", new StringBody(name,Charset.forName("UTF-8")));
                    break;
                case "taste":
                    String taste = etTaste.getText().toString();
                    params.addPart("taste", new StringBody(taste,Charset.forName("UTF-8")));
                    break;
                case "constellation":
                    String constellation = etConstellation.getText().toString();
                    params.addPart("constellatory", new StringBody(constellation,Charset.forName("UTF-8")));
                    break;
            }
            // The user id is appended after the field part for every flag, so the server always
            // learns whose profile to update.
            params.addPart("id", new StringBody(UserHelper.getInstance(mContext).getUserId()));
        }
        catch (UnsupportedEncodingException e)
        {
            // If building a part throws, the trace is printed and execution still reaches the
            // request below, with whichever parts were added before the failure.
            e.printStackTrace();
        }
        AsyncTaskUtil.doPostWithMultiPart(mContext, "http://www.dinnerapp.example/api/user/updateProfie", params, new AsyncTaskUtil.Callback() {
            @Override
            public void postResult(ResultHelper result)
            {
                // Success is judged by whether the response parses into a User. When it does not,
                // no message is shown and the screen stays open.
                User user = result.parseObj(User.class);
                if(user != null)
                {
                    UIHelper.toastMessage(mContext, "数据更新成功");
                    finish();
                }

            }
        });
    }

    /**
     * Reveals only the input matching the flag and pre-fills it with the current value from the
     * "extra" intent extra. The birthdate case does not use extra, so the picker is not set from
     * it.
     */
    private void initTitle(String flag)
    {
        this.flag = flag;
        String extra = getIntent().getStringExtra("extra");
        switch (flag)
        {
            case "birthdate" :
                headView.setTitle("出生日期");
                birthdate.setVisibility(View.VISIBLE);
                break;
            case "constellation" :
                headView.setTitle("星座");
                etConstellation.setVisibility(View.VISIBLE);
                etConstellation.setText(extra);
                break;
            case "income" :
                headView.setTitle("收入");
                etIncome.setVisibility(View.VISIBLE);
                etIncome.setText(extra);
                break;
            case "address" :
                headView.setTitle("您的地址");
                etAddress.setVisibility(View.VISIBLE);
                etAddress.setText(extra);
                break;
            case "job" :
                headView.setTitle("职业");
                etJob.setVisibility(View.VISIBLE);
                etJob.setText(extra);
                break;
            case "disc" :
                headView.setTitle("个人描述");
                etDisc.setVisibility(View.VISIBLE);
                etDisc.setText(extra);
                break;
            case "name" :
                headView.setTitle("姓名");
                etName.setVisibility(View.VISIBLE);
                etName.setText(extra);
                break;
            case "taste":
                headView.setTitle("您的口味");
                etTaste.setVisibility(View.VISIBLE);
                etTaste.setText(extra);
                break;
        }
    }
}
