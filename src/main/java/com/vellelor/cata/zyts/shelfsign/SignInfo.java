/*
 * One parsed sign-in reply: sign state, texts, link, read time, gold details and action buttons.
 */
package com.vellelor.cata.zyts.shelfsign;

import java.util.ArrayList;

public class SignInfo {
    public boolean isSigned;
    public String buttonName;
    public String url;
    public int readTime;
	public int status;
	public int jumpType;

	public boolean goldShown;
	public int goldAmount;
	public String goldText;

	public String desc2;

	public String desc;

	public String goldUrl;
	public String goldAmountText;

	public int unclaimedCoin; // 待领取的铜钱
	/**
	 * Created empty by the constructor, so it is never null and stays empty when the reply has no
	 * buttons.
	 */
	public ArrayList<SignButton> buttons;

	public class SignButton{
		public String num;
		public String type;
		public String name;
	}

	public SignInfo(){
		buttons = new ArrayList<SignButton>();
	}
}
