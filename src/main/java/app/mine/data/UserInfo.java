package app.mine.data;

/**
 * Fields stay null, 0 or false until MineResponse fills them.
 */
public class UserInfo {
    public String nick;
    public String avatar;
    public int readBookCount;//用户已读书数量
    public int todayReadMinutes;//用户今日已读时长：分钟
    public int totalReadHours;//用户全部阅读时长: 小时
    public boolean isVip;//是否会员: true-是
    public String rank;//阅读等级
    public boolean verified;
}
