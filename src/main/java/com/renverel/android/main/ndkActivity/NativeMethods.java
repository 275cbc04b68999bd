/*
 * Static bridge between Java and the native library. It declares the native entry points and keeps
 * the screen size, scaling and activity interface, which native code reads back through the static
 * getters.
 */
package com.renverel.android.main.ndkActivity;

public class NativeMethods {

		static NdkActivityInterface _ndkActivityInteface;

		public native static void EnableDeviceSpecificFeatures(String device, String model);
		public native static void Init(String apkFilePath, String dataFolderName, String versionName, Object renderer);
		/**
		 * Needs setNdkActivityInterface to have been called first; otherwise the field is null and
		 * this call throws.
		 */
		static int Exit()
		{
			_ndkActivityInteface.Exit();
			return 0;
		}
		static float GetScaling()
		{
			return _scaling;
		}
		static int GetScreenHeight()
		{
			// The stored height divided by the scaling, rounded. For example, 500 / 1.5 =
			// 333.33 gives 333.
			return Math.round(((float)scrHeight)/GetScaling());
		}
		/**
		 * Same rounding as the height, giving the width in units after scaling.
		 */
		static int GetScreenWidth()
		{
			return Math.round(((float)scrWidth)/GetScaling());
		}

		static void LoadLibrary(String name)
		{
			System.loadLibrary(name);
		}
		public native static boolean OnEvent(short eventId, int param1, char param2, int dX, int dY);
		/**
		 * Returns false without reaching native code until SetAllLibrariesInitialized has been
		 * called.
		 */
		public static boolean OnEventSafe(short eventId, int param1, char param2, int dX, int dY){
			return mbAllLibsLoaded ? OnEvent(eventId, param1, param2, dX, dY) : false;
		}
		public native static void ReleaseApp();

		public native static void Render();
		public native static void Resize(int width, int height, int bForce);
		private static boolean mbAllLibsLoaded = false;
		public static void SetAllLibrariesInitialized()
		{
			mbAllLibsLoaded = true;
		}

		public static void setNdkActivityInterface(NdkActivityInterface ndkActivityInterface) {
			_ndkActivityInteface = ndkActivityInterface;
		}

		/**
		 * Until this runs, all three values are 0. The size getters then return 0, since 0/0 gives
		 * NaN, which Math.round maps to 0.
		 */
		public static void setResolution(int width, int height, float scaling)
		{
			scrWidth = width;
			scrHeight = height;
			_scaling = scaling;
		}

		static int scrWidth;

		static int scrHeight;

		static float _scaling;

}
