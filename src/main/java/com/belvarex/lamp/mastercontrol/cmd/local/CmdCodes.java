/*
 * Holds the byte codes and result codes for local commands and the tables that map each command
 * byte to its classes. Every command code has a converter class and a parser class;
 * CONTROL_LIGHT_CODE is the only one that maps to a converter other than EmptyConverter. Codes
 * from 0xA0 upward are notifications and also map to a processor class. The maps store Class
 * objects, not instances, keyed by the command byte.
 */
package com.belvarex.lamp.mastercontrol.cmd.local;

import com.belvarex.lamp.mastercontrol.cmd.local.converter.ContralLightConverter;
import com.belvarex.lamp.mastercontrol.cmd.local.converter.EmptyConverter;
import com.belvarex.lamp.mastercontrol.cmd.local.parser.CollectionDataParser;
import com.belvarex.lamp.mastercontrol.cmd.local.parser.InitParser;
import com.belvarex.lamp.mastercontrol.cmd.local.parser.KeyEventParser;
import com.belvarex.lamp.mastercontrol.cmd.local.parser.QueryStatusParser;
import com.belvarex.lamp.mastercontrol.cmd.local.parser.ResultCodeParser;
import com.belvarex.lamp.mastercontrol.cmd.local.processor.KeyProcessor;

import java.util.HashMap;
import java.util.Map;

public class CmdCodes {
    public final static String TAG = "LocalCommander";

    /**
     * Non-final and shared across the whole process; nothing in this class changes or guards it.
     */
    public  static byte SEQ             = 0x00;

    //=========编码=========
    public final static byte VERSION_v1 = 0x01;  //v1版本
    public final static byte VERSION_NEWEST = VERSION_v1; //最新版本

    //控制指令编号
    public final static byte INIT_CODE           = 0x00;//初始化
    public final static byte QUERY_STATUS_CODE   = 0x10;//同步状态
    public final static byte CONTROL_LIGHT_CODE  = 0x20;//启停灯通知指令
    public final static byte COLLECTION_DATA_CODE  = 0x21;//数据收集指令

    //非请求通知指令编码
    //从0xA0开始
    public final static byte KEY_NTC_CODE       = (byte)0xA0; //键盘事件指令

    public final static int RESULT_OK                   = 0x00;
    public final static int RESULT_ERROR                = 0x01;

    /**
     * Gives 16 (0x10) and 17 (0x11).
     */
    public final static int RESULT_NETWORK_ERROR        = RESULT_OK + 16;
    public final static int RESULT_SERVER_ERROR         = RESULT_OK + 17;

    /**
     * Gives 16 + 16 = 32 (0x20) and 33 (0x21).
     */
    public final static int RESULT_DEVICE_NOT_READY     = RESULT_NETWORK_ERROR + 16;
    public final static int RESULT_DEVICE_IS_BUSY       = RESULT_NETWORK_ERROR + 17;

    //=========编码=========

    //=========转换器=========
    public final static Map<Byte,Class> converterMap = new HashMap<Byte,Class>() {
        {
            put(INIT_CODE,EmptyConverter.class);
            put(QUERY_STATUS_CODE,EmptyConverter.class);
            put(CONTROL_LIGHT_CODE,ContralLightConverter.class);
            put(COLLECTION_DATA_CODE,EmptyConverter.class);
            put(KEY_NTC_CODE,EmptyConverter.class);
        }
    };
    //=========转换器=========

    //=========解析器=========
    public final static Map<Byte,Class> parserMap = new HashMap<Byte,Class>() {
        {
            put(INIT_CODE,InitParser.class);
            put(QUERY_STATUS_CODE,QueryStatusParser.class);
            put(CONTROL_LIGHT_CODE,ResultCodeParser.class);
            put(COLLECTION_DATA_CODE,CollectionDataParser.class);
            put(KEY_NTC_CODE,KeyEventParser.class);
        }
    };

    /**
     * KEY_NTC_CODE is the only code with a processor.
     */
    public final static Map<Byte,Class> ntcProcessorMap=new HashMap<Byte,Class>(){
        {
            put(KEY_NTC_CODE,KeyProcessor.class);
        }
    };
    //=========解析器=========
}
