#!/bin/bash
# AAR classes go to $T/classes; their res and ours are linked by Debian's aapt into $T/res/resources.ap_,
# which also writes every R class the code imports ($T/gen).
set -e
T=${1:-target}
S=""; PK=""
mkdir -p $T/classes $T/test-classes/com/android/tools
for f in $T/aar/*.aar; do
  d=${f%.aar}; mkdir -p $d; unzip -q -o $f -d $d
  [ -f $d/classes.jar ] && unzip -q -o $d/classes.jar -d $T/classes
  if [ -d $d/res ] && [ -n "$(ls $d/res)" ]; then
    grep -rlE '<id name=' $d/res | xargs -r sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g'
    S="$S -S $d/res"; PK="$PK:$(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | cut -d'"' -f2)"
  fi
done
OWN=com.mivinia.shougangtong.kit:cn.rongcloud.contact:io.rongcloud.moment:io.rong.imkit:io.rong.callkit:io.rong.notification:com.mivinia.uniappplugin:uni.dcloud.io.uniplugin_module:com.mivinia.common:com.bigkoo.pickerview
rm -rf $T/gen; mkdir -p $T/gen $T/res
mv -f $T/assets/pinyindb/unicode_to_hanyu_pinyin.txt $T/assets/ 2>/dev/null || true
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S \
  -A $T/assets -I /usr/share/android-framework-res/framework-res.apk -J $T/gen --extra-packages $OWN$PK -F $T/res/resources.ap_
# each seeded skin's colours (stubs/server/skins/<skinId>/res) as a package of its own, which the stand-in server serves
for d in stubs/server/skins/*/; do
  aapt package -f -M stubs/server/skins/AndroidManifest.xml -S $d/res -I /usr/share/android-framework-res/framework-res.apk -F $T/res/skin-$(basename $d).ap_
done
A=$(cd $T && pwd)
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$A/res/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.mivinia.shougangtong
P
