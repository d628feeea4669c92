/*
 * Hosts the app's screens as fragments in three containers: fl holds the current page,
 * permission_ly holds the permission explanation overlay, and version_fl holds the update prompt.
 * initCreat picks login or the device list from the launch intent, then asks the view model for a
 * version check. Replies and commands come in as FlowBus messages, and handleMessage turns them
 * into logout, update or overlay actions. Back presses close the permission overlay first, then
 * the update overlay, then the page in fl; other keys go to the permission overlay if shown, else
 * to the page in fl. Pages call the creat* methods to open the next page, and focus is handed back
 * to the page beneath by posting FlowBus messages.
 */
package com.ixvanor.seeeasytv.ui.activity

import android.annotation.SuppressLint
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.Process
import android.view.KeyEvent
import android.view.WindowManager

import androidx.fragment.app.Fragment

import com.aliyun.iot.aep.sdk.login.ILogoutCallback
import com.aliyun.iot.aep.sdk.login.LoginBusiness
import com.ixvanor.seeeasytv.R
import com.ixvanor.seeeasytv.bean.DeviceInfoBean
import com.ixvanor.seeeasytv.bean.HttpAPI
import com.ixvanor.seeeasytv.bean.VersionBean
import com.ixvanor.seeeasytv.constantRes.StringConstantResource
import com.ixvanor.seeeasytv.controller.DeviceListController
import com.ixvanor.seeeasytv.controller.UserInfoController
import com.ixvanor.seeeasytv.flow.FlowBus
import com.ixvanor.seeeasytv.other.AliyunDownApkFile
import com.ixvanor.seeeasytv.other.SeeTvApplication
import com.ixvanor.seeeasytv.ui.base.BaseFragment
import com.ixvanor.seeeasytv.ui.base.BaseFragmentActivity
import com.ixvanor.seeeasytv.ui.fragment.DeviceListFragment
import com.ixvanor.seeeasytv.ui.fragment.LoginFragment
import com.ixvanor.seeeasytv.ui.fragment.PermissionRequestFragment
import com.ixvanor.seeeasytv.ui.fragment.PerviewFunctionIllustrateFragment
import com.ixvanor.seeeasytv.ui.fragment.PlayBackFunctionFragment
import com.ixvanor.seeeasytv.ui.fragment.PlaybackFragment
import com.ixvanor.seeeasytv.ui.fragment.PreviewFragment
import com.ixvanor.seeeasytv.ui.fragment.PreviewFragment.Companion.EnterDeviceType
import com.ixvanor.seeeasytv.ui.fragment.UserInfoFragment
import com.ixvanor.seeeasytv.ui.fragment.VersionUpdateFragment
import com.ixvanor.seeeasytv.util.FragmentCheckUtil
import com.ixvanor.seeeasytv.util.PermissionsNewUtils
import com.ixvanor.seeeasytv.util.PreferenceUtil
import com.ixvanor.seeeasytv.util.ToastUtils
import com.ixvanor.seeeasytv.util.VersionUpdataUtils
import com.ixvanor.seeeasytv.viewmodel.MainActivityViewModel

/**
 * getFlowTag and getAcceptMessage hand TAG and this activity to the base class, which is how
 * FlowBus messages posted under TAG end up in handleMessage.
 */
class MainActivity: BaseFragmentActivity(), FlowBus.acceptMessage {

    companion object{
        val TAG = "MainActivity"
    }

    //退出Activity时使用
    var isExitFlag=false

    /**
     * Each field holds the latest instance built by its creat* method, and every call overwrites
     * it with a fresh fragment. In creatPreview that happens even when the fragment is then not
     * added.
     */
    var deviceListFragment: DeviceListFragment?=null
    var previewFragment:PreviewFragment?=null
    var playbackFragment:PlaybackFragment?=null
    var playBackFunctionFragment:PlayBackFunctionFragment?=null
    var userInfoFragment:UserInfoFragment?=null

    /**
     * Any message clears isExitFlag, since the what value is ignored. onBackPressed sends one 2000
     * ms after the first back press on a root page, so a second press only exits within that
     * window.
     */
    @SuppressLint("HandlerLeak")
    var handler:Handler=object : Handler(Looper.getMainLooper()){
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            isExitFlag=false
        }
    }

    /**
     * getVersion is given TAG, the same tag this activity receives FlowBus messages on.
     */
    val viewModel=MainActivityViewModel()

    override fun getFlowTag(): String {
        return TAG
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_main_layout
    }

    //分发按键事件到 BaseFragment 或 PerviewFunctionIllustrateFragment
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back is always consumed and routed through onBackPressed. Other keys go to the
        // permission overlay when it is a BaseFragment, otherwise to the page in fl. Only a true
        // result from the fragment keeps the key from reaching super.
        var flag:Boolean=false
        if(keyCode==KeyEvent.KEYCODE_BACK){
            onBackPressed()
            flag=true
        }else{
            val permissionFragment=getFragment(R.id.permission_ly)
            if(permissionFragment is BaseFragment){
                flag=permissionFragment.onKeyDown(keyCode, event)
            }else{
                getFragment(R.id.fl)?.let {
                    if(it is BaseFragment){
                        flag=it.onKeyDown(keyCode,event)
                    }else if(it is PerviewFunctionIllustrateFragment){
                        flag=it.onKeyDown(keyCode,event)
                    }
                }
            }

        }
        if(flag){
            return flag
        }
        return super.onKeyDown(keyCode,event)
    }

    fun regainFocus(){
        // Posts 4137 under the page's own flow tag. It does nothing when fl is empty or holds
        // something that is not a BaseFragment.
        var fragment=getFragment(R.id.fl)
        if(fragment!=null&&fragment is BaseFragment){
            //重新获取焦点
            val message = Message.obtain(null, 4137)
            FlowBus.with(fragment.getFlowTag()).post(message)
        }
    }


    override fun onBackPressed() {
        //判断权限申请Fragment是否显示
        var mFragment:Fragment?=getFragment(R.id.permission_ly)
        // The permission overlay is closed first, and focus is then handed back to the page in fl,
        // because the overlay had it.
        if(null!=mFragment){
            removePermissionApplicationFragment()
            regainFocus()
        }else{//权限申请Fragment没有显示
            mFragment=getFragment(R.id.version_fl)//检查版本升级是否显示
            if(null!=mFragment){//版本升级页面显示
                removeFragment(R.id.version_fl)
            }else{//版本升级页面没有显示
                val v= getFragment(R.id.fl)
                if(null!=v){
                    // On the root pages the fragment's own onBackPressed gets first refusal; false
                    // starts the double-press exit. The first press sets the flag, shows a toast
                    // and schedules the reset; a second press within 2000 ms logs out.
                    if(v is LoginFragment||v is DeviceListFragment){
                        (v as BaseFragment).onBackPressed().let {
                            if(!it){
                                if(isExitFlag){
                                    // Loading 4103 stays up during logout. Both callbacks cancel
                                    // it, finish and kill the process, so the app exits even when
                                    // logout fails.
                                    addLoading(4103)
                                    LoginBusiness.logout(object :ILogoutCallback{
                                        override fun onLogoutSuccess() {
                                            cancleLoading(4103)
                                            finish()
                                            Process.killProcess(Process.myPid());
                                        }

                                        override fun onLogoutFailed(code: Int, msg: String) {
                                            cancleLoading(4103)
                                            finish()
                                            Process.killProcess(Process.myPid());
                                        }

                                    })
                                }else{
                                    isExitFlag=true
                                    handler.sendEmptyMessageDelayed(0,2000)
                                    ToastUtils.getToastUtils().showToast(SeeTvApplication.getSeeTvApplicationContext(),
                                        resources.getString(R.string.press_again_exit))
                                }
                            }
                        }
                    }else{
                        // Any other page that does not consume back is removed from fl. Leaving a
                        // preview also posts 4115 so the device list regains focus.
                        if(v is BaseFragment&&v.onBackPressed()){

                        }else{
                            if(v is PreviewFragment){
                                //设备列表页面重新获取焦点
                                val message = Message.obtain(null, 4115)
                                FlowBus.with(DeviceListFragment.TAG).post(message)
                            }
                            removeFragment(R.id.fl)
                        }

                    }
                }else{
                    // With fl empty, the default back behaviour runs.
                    super.onBackPressed()
                }
            }

        }

    }

    override fun getAcceptMessage(): FlowBus.acceptMessage? {
        return this
    }

    override fun initCreat() {
        // 4113 is also the default when the extra is missing, so a plain launch shows login and
        // any other value opens the device list directly.
        if(intent.getIntExtra("home.activiyt.show.fragment.tag",4113)==4113){
            creatLogin()
        }else{
            creatDeviceList()
        }
        //检查应用版本更新
        viewModel.getVersion(StringConstantResource.PACKAGE_NAME,
            StringConstantResource.AILYUN_CN,
            true,
            TAG)

    }

    /**
     * The login page goes into fl with false as the last addFragment argument; loginOut calls this
     * after clearing fl.
     */
    private fun creatLogin(){
        val loginFragment=LoginFragment()
        if(!FragmentCheckUtil.fragmentIsAdd(loginFragment)){
            addFragment(loginFragment,R.id.fl,LoginFragment.TAG,false)
        }
    }

    /**
     * Unlike the other pages, the device list goes through replaceFragment rather than
     * addFragment.
     */
    fun creatDeviceList(){
        deviceListFragment=DeviceListFragment()
        if(!FragmentCheckUtil.fragmentIsAdd(deviceListFragment)){
            replaceFragment(deviceListFragment!!,R.id.fl,DeviceListFragment.TAG)
        }
    }

    fun creatUserInfoFragment(){
        userInfoFragment= UserInfoFragment()
        if(!FragmentCheckUtil.fragmentIsAdd(userInfoFragment)){
            addFragment(userInfoFragment!!,R.id.fl, UserInfoFragment.TAG)
        }
    }

    /**
     * The enter type is set before setClickEnterDevice, whose boolean decides whether the page is
     * shown. On false nothing is added and the toast depends on type: ENTER_TYPE_VIRTUAL asks to
     * confirm the channel device is online, and any other type asks to refresh the device list.
     */
    fun creatPreview(deviceInfoBean: DeviceInfoBean?,type: EnterDeviceType,list: MutableList<DeviceInfoBean>){
        previewFragment=PreviewFragment()
        if(!FragmentCheckUtil.fragmentIsAdd(previewFragment)){
            previewFragment!!.setEnterDeviceType(type)
            if(previewFragment!!.setClickEnterDevice(deviceInfoBean, list)){
                //显示预览模块
                addFragment(previewFragment!!,R.id.fl,"PreviewFragment")
            }else{
                if(type==EnterDeviceType.ENTER_TYPE_VIRTUAL){
                    ToastUtils.getToastUtils().showToast(this,
                        resources.getString(R.string.please_confirm_whether_channel_device_online))
                }else{
                    ToastUtils.getToastUtils().showToast(this, resources.getString(R.string.sub_device_info_error_refresh_device_list_again))
                }
            }
        }

    }

    /**
     * 预览功能介绍
     */
    fun checkIsShowPerviewFunctionIllustrateFragment(){
        // The flag comes from the first_open_preview preferences; when it is false no illustration
        // page is added.
        val isFirst= PreferenceUtil.getFirstOpenPreview(PreferenceUtil.getSharedPreferences("first_open_preview"))
        //1.检查是否第一次进入，已经弹出过一次的则不在弹出
        if(isFirst){
            val perviewFunctionIllustrateFragment=PerviewFunctionIllustrateFragment()
            //检查是否已经被添加
            if(!FragmentCheckUtil.fragmentIsAdd(perviewFunctionIllustrateFragment)){
                addFragment(perviewFunctionIllustrateFragment,R.id.fl,"PerviewFunctionIllustrateFragment")
            }
        }
    }

    /**
     * The virtual flag and device are set on the new fragment before it is added to fl under
     * PlaybackFragment.TAG.
     */
    fun creatPlayBack(deviceInfoBean: DeviceInfoBean,isVirtualDevice:Boolean){
        playbackFragment= PlaybackFragment()
        if(!FragmentCheckUtil.fragmentIsAdd(playbackFragment)){
            playbackFragment?.setIsVirtualDevice(isVirtualDevice)
            playbackFragment?.setDeviceInfoBean(deviceInfoBean)
            addFragment(playbackFragment!!,R.id.fl,PlaybackFragment.TAG)
        }
    }

    /**
     * This is the only page here added with custom animations, sliding in with slide_left_in and
     * out with slide_left_out.
     */
    fun creatFunction(showChannelLit:Boolean,list:MutableList<DeviceInfoBean>,infoBean:DeviceInfoBean,isVirtualDevice:Boolean){
        playBackFunctionFragment= PlayBackFunctionFragment()
        if(!FragmentCheckUtil.fragmentIsAdd(playBackFunctionFragment)){
            playBackFunctionFragment?.let {
                it.setData(showChannelLit,list,infoBean,isVirtualDevice)
                addFragment(it,R.id.fl,"PlayBackFunctionFragment",
                    R.anim.slide_left_in, R.anim.slide_left_out)
            }
        }
    }

    /**
     * Returns true for every message, including codes not listed below.
     */
    override fun handleMessage(msg: Message): Boolean {
        when(msg.what){
            //退出登录
            4114->{
                loginOut()
            }

            //执行版本更新
            4132->{
                if(msg.obj is VersionBean){
                    val vb=msg.obj as VersionBean
                    // With UPDATA_FOR_GOOGLE set, bit 0x10 is tested before 0x08. For example,
                    // upgradeType 0x18 goes to goToGooglePlayBrowser, 0x08 alone downloads through
                    // AliyunDownApkFile, and 0 also ends at goToGooglePlayBrowser.
                    if(StringConstantResource.UPDATA_FOR_GOOGLE){
                        if((vb.upgradeType and 0x10)> 0){
                            VersionUpdataUtils.goToGooglePlayBrowser(this)
                        }else{
                            if((vb.upgradeType and 0x08)> 0){
                                AliyunDownApkFile.getInstance().DownApk(vb,null)
                            }else{
                                VersionUpdataUtils.goToGooglePlayBrowser(this)
                            }
                        }
                    }else{
                        // Otherwise bit 0x04 is tested before 0x02. For example, 0x06 downloads,
                        // 0x02 alone takes the goToYingyongbaoBrowser path, and 0 downloads.
                        if((vb.upgradeType and 0x04)> 0){
                            AliyunDownApkFile.getInstance().DownApk(vb,null)
                        }else{
                            if((vb.upgradeType and 0x02)> 0){
                                VersionUpdataUtils.goToYingyongbaoBrowser(this)
                            }else{
                                AliyunDownApkFile.getInstance().DownApk(vb,null)
                            }
                        }
                    }

                }else{
                    // An obj that is not a VersionBean only produces the data error toast.
                    ToastUtils.getToastUtils().showToast(SeeTvApplication.getSeeTvApplicationContext(),
                        SeeTvApplication.getResContext().resources.getString(R.string.data_error))
                }
            }

            //版本检查结果
            8194->{
                val act=msg.obj as HttpAPI<VersionBean>
                // Only requestResult 1 is acted on. Missing versions count as 0, so a null t never
                // opens the update page, while nowVersion 5 with version 7 does.
                if(act.requestResult==1){
                    if((act.t?.nowVersion?:0) < (act.t?.version?:0)){
                        creatUpdataVersion(act.t as VersionBean)
                    }
                }
            }

            //隐藏版本更新页面
            4133->{
                removeFragment(R.id.version_fl)
            }

        }
        return true
    }

    /**
     * The update page lives in version_fl, which onBackPressed checks before fl. Back or message
     * 4133 removes it.
     */
    private fun creatUpdataVersion(versionBean: VersionBean){
        var versionUpdateFragment= VersionUpdateFragment()
        if(!FragmentCheckUtil.fragmentIsAdd(versionUpdateFragment)){
            versionUpdateFragment.setVersion(versionBean)
            addFragment(versionUpdateFragment,R.id.version_fl, VersionUpdateFragment.TAG)
        }
    }

    /**
     * 退出登录
     */
    fun loginOut(){
        // Both callbacks run the same cleanup, so local sign-out happens whatever the remote
        // result. Device and user controllers are cleared, fl is emptied, the stored ids are
        // removed from the user_login preferences, and login is shown again.
        LoginBusiness.logout(object : ILogoutCallback {
            override fun onLogoutSuccess() {
                DeviceListController.get().clean()//清除设备信息
                UserInfoController.get().clean()//清除用户信息
                removeListFragment(R.id.fl)
                PreferenceUtil.removeTidUid(
                    PreferenceUtil.getSharedPreferences("user_login")
                )
                creatLogin()
            }

            override fun onLogoutFailed(code: Int, msg: String) {
                DeviceListController.get().clean()//清除设备信息
                UserInfoController.get().clean()//清除用户信息
                removeListFragment(R.id.fl)
                PreferenceUtil.removeTidUid(
                    PreferenceUtil.getSharedPreferences("user_login")
                )
                creatLogin()
            }

        })
    }

    /**
     * 保持屏幕开启状态
     */
    fun keepScreenLight(){
        // FLAG_KEEP_SCREEN_ON stays on the window until stopScreenLight clears it.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    /**
     * 停止屏幕开启保持
     */
    fun stopScreenLight(){
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    /**
     * 使用默认请求码(100)检查权限，未授权时显示权限申请说明页面
     * @param permissionWriteExternalStorage 申请的权限数组
     * @return 是否已经拥有全部权限
     */
    fun checkAppPermission(isAlarm:Boolean,vararg permissionWriteExternalStorage: String):Boolean{
        return checkAppPermission(isAlarm,100,*permissionWriteExternalStorage)
    }


    /**
     * Returns true at once when every permission is held. Otherwise it shows the explanation
     * overlay and returns false. The system request is made only if the user confirms, using
     * formType as the request code, so the real outcome arrives later in
     * onRequestPermissionsResult.
     */
    fun checkAppPermission(isAlarm:Boolean,formType:Int,vararg permissionWriteExternalStorage: String):Boolean{
        val checkPermission=PermissionsNewUtils.hasPermissions(this,permissionWriteExternalStorage)
        if(!checkPermission){
            val permissionApplication= PermissionRequestFragment.newInstancePermissionApplicationFragment(
                object : PermissionRequestFragment.PermissionApplication {
                override fun sure() {
                    //弹出系统权限申请
                    PermissionsNewUtils.requestPermissions(
                        this@MainActivity,
                        "",
                        formType,
                        permissionWriteExternalStorage
                    )
                    // The request time is recorded and the overlay closed right after the system
                    // dialog is requested. Focus is restored later by onRequestPermissionsResult
                    // rather than here.
                    PermissionsNewUtils.setRequestTime(permissionWriteExternalStorage)
                    removePermissionApplicationFragment()
                }

                // Cancel records every requested permission as refused and, unlike sure, restores
                // focus immediately, since no system dialog will follow.
                override fun cancle() {
                    PermissionsNewUtils.setRefusePermission(permissionWriteExternalStorage)
                    removePermissionApplicationFragment()
                    regainFocus()
                }

            },PermissionsNewUtils.permissionDescription(permissionWriteExternalStorage)
            )
            addPermissionApplicationFragment(permissionApplication)

            return false
        }
        return true
    }

    //添加权限申请提醒详情页面
    fun addPermissionApplicationFragment(permissionRequestFragment: PermissionRequestFragment){
        // Shown in permission_ly, which onKeyDown and onBackPressed check before fl.
        replaceFragment(permissionRequestFragment,R.id.permission_ly,PermissionRequestFragment.TAG)
    }

    fun removePermissionApplicationFragment(){
        removeFragment(PermissionRequestFragment.TAG,false)
    }

    /**
     * 权限申请结果
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // After any permission result, 4137 is posted to the UserInfoFragment and PreviewFragment
        // tags so those pages regain focus once the system dialog closes.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        var list:MutableList<String> =mutableListOf()
        list.add(UserInfoFragment.TAG)
        list.add("PreviewFragment")
        FlowBus.withs(list,Message.obtain(null,4137))

        //权限被拒绝时记录
        val refused=permissions.filterIndexed { i, _ -> grantResults.getOrNull(i) == PackageManager.PERMISSION_DENIED }
        if(refused.isNotEmpty()){
            PermissionsNewUtils.setRefusePermission(refused.toTypedArray())
        }
    }

    /**
     * 设备列表是否是首页
     */
    fun isDeviceListFrist():Boolean{
        // True only when the update page is absent and fl holds the device list; the permission
        // overlay is not considered.
        var mFragment:Fragment?=getFragment(R.id.version_fl)//检查版本升级是否显示
        if(null!=mFragment){
            return false
        }
        if(getFragment(R.id.fl)is DeviceListFragment){
            return true
        }
        return false
    }

    /**
     * 权限申请Fragment,预览功能介绍Fragment是否显示
     */
    fun permissionRequestFragmentOrPerviewFunctionIllustrateFragmentIsShow():Boolean{
        // Checked in the order permission_ly, version_fl, then fl, so a shown update page also
        // returns true.
        var mFragment:Fragment?=getFragment(R.id.permission_ly)
        if(null!=mFragment){
            return true
        }
        mFragment=getFragment(R.id.version_fl)
        if(null!=mFragment){//版本升级页面显示
            return true
        }
        if(getFragment(R.id.fl)is PerviewFunctionIllustrateFragment){
            return true
        }
        return false
    }
}
