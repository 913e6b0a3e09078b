/*
 * Plain profile record for the logged-in user, not Parcelable, holding identity, the login token
 * and its expiry, points and counts. Categorical attributes appear twice: as a display-name string
 * (sexName, eduLevelName, industryName, maritalStatusName) and as a numeric id (sex, edu_level,
 * industry, marital_status).
 */
package phone.qyg.com.qyg.model;

public class UserInfo {
    public int user_id;//用户id
    public String fixImgUrl;//头像url
    public String nick_name;//昵称
    public String user_name;//用户名
    public String birth_day;//出生日期
    public String work_unit;
    public String sexName;
    public String eduLevelName;
    public String industryName;
    public String maritalStatusName;
    public String email;//邮箱
    public int is_leader;
    public int sign_status;
    public String access_token;// 用户登录凭证
    public String token_time;// 凭证过期 时间
    public int user_point;//个人积分
    public int actCount;//个人活动数
    public int regCount;// 个人报名数
    public String mobile;
    public String login_name;
    public String head_photo;

    public int sex;
    public int marital_status;
    public int edu_level;//学历ID
    public int industry;//行业id

    public UserInfo() {
        super();
    }

    /**
     * Sets only the editable profile fields; the ids, token, counts and display-name strings stay
     * null or zero.
     */
    public UserInfo(String nick_name, String user_name, String birth_day, String work_unit, int sex, int marital_status, int edu_level, int industry) {
        this.nick_name = nick_name;
        this.user_name = user_name;
        this.birth_day = birth_day;
        this.work_unit = work_unit;
        this.sex = sex;
        this.marital_status = marital_status;
        this.edu_level = edu_level;
        this.industry = industry;
    }
}
