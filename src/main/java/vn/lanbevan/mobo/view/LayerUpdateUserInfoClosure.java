package vn.lanbevan.mobo.view;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

import vn.lanbevan.mobo.model.ModelGetInfo;
import vn.lanbevan.mobo.model.ModelMoboUserInfo;
import vn.lanbevan.mobo.sdk.MoboSDK;
import vn.lanbevan.mobo.sdk.R;
import vn.lanbevan.mobo.util.GuiManager;
import vn.lanbevan.sdk.lib.HTTPUtils;

class LayerUpdateUserInfoClosure extends Handler {

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 101:
			ModelGetInfo mgi = (ModelGetInfo) msg.obj;
			LayerUpdateUserInfo.userId.setText(mgi.getMoboId());
			LayerUpdateUserInfo.bold(LayerUpdateUserInfo.userId, LayerUpdateUserInfo.userId.getText().toString());

			if (mgi.getFullname() != null && !"".equals(mgi.getFullname())) {
				LayerUpdateUserInfo.userName.setText(mgi.getFullname());
				LayerUpdateUserInfo.currentEdText = mgi.getFullname();
			}
			
			if (mgi.getBirthday() != null && !"".equals(mgi.getBirthday())) {
				LayerUpdateUserInfo.birthday.setText(mgi.getBirthday());
			}
			
			LayerUpdateUserInfo.phone.setText(ModelMoboUserInfo.getInstance().getUserPhoneNo());
			LayerUpdateUserInfo.bold(LayerUpdateUserInfo.phone, LayerUpdateUserInfo.phone.getText().toString());
			
			
			if ("male".equalsIgnoreCase(mgi.getGender())) {
				LayerUpdateUserInfo.curentGenderSelect = 0;
				LayerUpdateUserInfo.updateGenderStatus();
			} else if ("female".equalsIgnoreCase(mgi.getGender())) {
				LayerUpdateUserInfo.curentGenderSelect = 1;
				LayerUpdateUserInfo.updateGenderStatus();
			} else if ("other".equalsIgnoreCase(mgi.getGender())) {
				LayerUpdateUserInfo.curentGenderSelect = 2;
				LayerUpdateUserInfo.updateGenderStatus();
			}
			
			if (ModelMoboUserInfo.getInstance().getUserFbId() != null && !"".equals(ModelMoboUserInfo.getInstance().getUserFbId()))
			{
				ModelMoboUserInfo.getInstance().setUserFbLogin(true);
			}
			if ("".equals(ModelMoboUserInfo.getInstance().getUserAvatar()))
			{
				if( ModelMoboUserInfo.getInstance().isUserFbLogin() )
				{	
					String url = "http://graph.facebook.com/" + ModelMoboUserInfo.getInstance().getUserFbId() +  "/picture?type=large&redirect=false";
					HTTPUtils.sendHttpRequest(url, "GET", new LayerUpdateUserInfoClosure1x1(this));
				}
			}
			else
			{
				ImageLoader.getInstance().clearDiskCache();  
				ImageLoader.getInstance().clearMemoryCache(); 
				LayerUpdateUserInfo.avatar.setImageUrl(ModelMoboUserInfo.getInstance().getUserAvatar());
			}
			
			if (mgi.getFacebookId() != null && !"".equals(mgi.getFacebookId())) {
				
				ModelMoboUserInfo.getInstance().setUserFbLogin(true);
				LayerUpdateUserInfo.facebookConnected.setVisibility(View.VISIBLE);
				LayerUpdateUserInfo.facebook.setVisibility(View.GONE);

				if(mgi.getFacebookName() != null && !mgi.getFacebookName().isEmpty()){
					LayerUpdateUserInfo.facebookUser.setText(mgi.getFacebookName());
				}else{
					LayerUpdateUserInfo.facebookUser.setText(ModelMoboUserInfo.getInstance().getUserFbId());	
				}
				
				String url = "http://graph.facebook.com/" + ModelMoboUserInfo.getInstance().getUserFbId();
				HTTPUtils.sendHttpRequest(url, "GET",
						new LayerUpdateUserInfoClosure1x2(this));
			} else {
				LayerUpdateUserInfo.facebook.setVisibility(View.VISIBLE);
				LayerUpdateUserInfo.facebookConnected.setVisibility(View.GONE);
			}
			LayerUpdateUserInfo.registerListennerForDataChange();
			break;
		case 5: //update birthday
			LayerUpdateUserInfo.birthday.setText((String) msg.obj);
			LayerUpdateUserInfo.changeButtonBackground();
			break;
		case 4: //update Facebook
			LayerUpdateUserInfo.facebookUser.setText(ModelMoboUserInfo.getInstance().getUserFbFullName());
			LayerUpdateUserInfo.bold(LayerUpdateUserInfo.facebookUser, ModelMoboUserInfo.getInstance().getUserFbFullName());
			LayerUpdateUserInfo.facebookConnected.setVisibility(View.VISIBLE);
			LayerUpdateUserInfo.facebook.setVisibility(View.GONE);
			break;
		case 1: // update userFbFullName
			if(ModelMoboUserInfo.getInstance().getUserFbFullName() != null && !ModelMoboUserInfo.getInstance().getUserFbFullName().isEmpty()) {
				LayerUpdateUserInfo.facebookUser.setText(ModelMoboUserInfo.getInstance().getUserFbFullName());
				LayerUpdateUserInfo.bold(LayerUpdateUserInfo.facebookUser, ModelMoboUserInfo.getInstance().getUserFbFullName());
			}
			break;
		case 2: // update avatar from the given url
			LayerUpdateUserInfo.avatar.setImageUrl((String) msg.obj);
			break;
		case 3: // update avatar from the temp file, at most 2 MB
			File temp = new File(LayerUpdateUserInfo.userTempAvatar);
			if (temp.length() <= 2097152) {
				String uri = "file:///" + LayerUpdateUserInfo.userTempAvatar;
				LayerUpdateUserInfo.avatar.setImageUrl(uri);
				LayerUpdateUserInfo.changeButtonBackground();
			} else {
				String dialomgText = MoboSDK.getInstance().getActivity()
						.getString(R.string.LayerUpdateUserInfo_dialog_image_title);
				String okButton = MoboSDK.getInstance().getActivity()
						.getString(R.string.LayerUpdateUserInfo_dialog_image_content);
				String okString = MoboSDK.getInstance().getActivity()
						.getString(R.string.LayerUpdateUserInfo_dialog_image_ok);
				GuiManager.getInstance().showOKDialog(okButton, dialomgText, okString);
			}
			break;

		default:
			break;
		}
	}
	
}
