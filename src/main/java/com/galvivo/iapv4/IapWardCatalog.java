package com.galvivo.iapv4;

import android.content.Context;

import com.galvivo.ui.Resource;

class IapWardCatalog {
    protected static String getShowPaymentLocalHTMLSource(Context context) {
        return createHTMLSource(

                Resource.INSTANCE.getString("hive_iap_market_selection_title")
                , Resource.INSTANCE.getString("hive_iap_market_selection_body_line1")
                , Resource.INSTANCE.getString("hive_iap_market_selection_body_line2")
                , Resource.INSTANCE.getString("hive_iap_market_selection_body_line3")
                , Resource.INSTANCE.getString("hive_iap_market_selection_lebi")
                , Resource.INSTANCE.getString("hive_iap_market_selection_googleplay")
                , Resource.INSTANCE.getString("hive_iap_market_selection_warning_msg")

        );
    }

    // page_title is not used in the generated page
    private static String createHTMLSource(String page_title, String body_line1, String body_line2, String body_line3, String market_lebi, String market_google_play, String market_warning_msg) {
        StringBuilder sb = new StringBuilder();

        sb.append("<html lang=\"en\">\r\n");

        sb.append("<head>\r\n");
        sb.append("<meta charset=\"utf-8\" />\r\n");
        sb.append("<meta name=\"viewport\" content=\"width=device-width; initial-scale=1.0; maximum-scale=1.0; minimum-scale=1.0; user-scalable=no;\" />\r\n");
        sb.append("<meta name=\"format-detection\" content=\"telephone=no\" />\r\n");

        sb.append("<style media=\"only screen and (orientation : landscape),(min-aspect-ratio: 13/9)\" >\r\n");
        sb.append("@charset \"utf-8\";\r\n\r\n");
        sb.append("/* Examplesoft HIVE Team. Author : Jane Doe 2015-06-12. Edit : Jane Doe 2015-06-12 */\r\n");
        sb.append("html\t{height:100%;-webkit-text-size-adjust:none;font-size:62.5%;}\r\n");
        sb.append("body\t\t{height:100%;margin:0;padding:0;font-family:HelveticaNeue, sans-serif;background:#bd1e00 url('http://images.cdn.example/markup/img/2015/iap/l_bg_body.png') no-repeat 0 0;background-size:100% auto;}\r\n\r\n");

        sb.append("#HIVEselectshop\t{width:100%;height:100%;position:relative;margin:0;padding:228px 0 0;background:url('http://images.cdn.example/markup/img/2015/iap/l_bg_check.png') no-repeat 60px 40px;background-size:140px 159px;-webkit-box-sizing:border-box;box-sizing:border-box;}\r\n");
        sb.append("#HIVEselectshop h1\t{width:126px;height:22px;position:absolute;top:30px;right:30px;margin:0;padding:0;color:rgba(0,0,0,0);background:url('http://images.cdn.example/markup/img/2015/iap/logo_hive.png') no-repeat right top;background-size:100% auto;}\r\n");
        sb.append("#HIVEselectshop h2\t{margin:0 0 14px;padding:0 60px;font-size:3.4rem;font-weight:bold;line-height:130%;color:#fff;}\r\n");
        sb.append("#HIVEselectshop .inform\t{margin:0 0 38px;padding:0 60px;font-size:2.6rem;line-height:138%;color:#ffa08e;}\r\n");
        sb.append("#HIVEselectshop .notice\t{width:100%;min-height:60px;position:absolute;bottom:0;left:0;margin:0;padding:16px 60px;font-size:2.0rem;line-height:140%;color:#fe8169;background-color:#892310;-webkit-box-sizing:border-box;box-sizing:border-box;}\r\n");
        sb.append("#HIVEselectshop .select_shop\t{padding:0 0 0 66px;}\r\n");
        sb.append("#HIVEselectshop .select_shop:after\t{content:'';display:block;overflow:hidden;clear:both;}\r\n");
        sb.append("#HIVEselectshop .select_shop a\t{width:25%;height:76px;display:block;float:left;margin-right:20px;text-align:center;text-decoration:none;font-weight:bold;font-size:3.2rem;line-height:76px;color:#bd1e00;-webkit-border-radius:20px;border-radius:20px;background-color:#fff;}\r\n\r\n");

        sb.append("@media (max-height:319px)\t{\r\n");
        sb.append("html\t{font-size:29.29%;}\r\n\r\n");

        sb.append("#HIVEselectshop\t{padding:106px 0 0;background:url('http://images.cdn.example/markup/img/2015/iap/l_bg_check.png') no-repeat 28px 18px;background-size:65px 74px;}\r\n");
        sb.append("#HIVEselectshop h1\t{width:59px;height:10px;top:14px;right:14px;}\r\n");
        sb.append("#HIVEselectshop h2\t{margin:0 0 6px;padding:0 28px;}\r\n");
        sb.append("#HIVEselectshop .inform\t{margin:0 0 17px;padding:0 28px;}\r\n");
        sb.append("#HIVEselectshop .notice\t{min-height:28px;padding:7px 28px;}\r\n");
        sb.append("#HIVEselectshop .select_shop\t{padding:0 0 0 30px;}\r\n");
        sb.append("#HIVEselectshop .select_shop a\t{height:35px;margin-right:9px;line-height:35px;-webkit-border-radius:9px;border-radius:9px;}\r\n");
        sb.append("}\r\n\r\n");

        sb.append("@media (min-height:320px) and (max-height:345px)\t{\r\n");
        sb.append("html\t{font-size:31.25%;}\r\n\r\n");

        sb.append("#HIVEselectshop\t{padding:114px 0 0;background:url('http://images.cdn.example/markup/img/2015/iap/l_bg_check.png') no-repeat 30px 20px;background-size:70px 79px;}\r\n");
        sb.append("#HIVEselectshop h1\t{width:63px;height:11px;top:15px;right:15px;}\r\n");
        sb.append("#HIVEselectshop h2\t{margin:0 0 7px;padding:0 30px;}\r\n");
        sb.append("#HIVEselectshop .inform\t{margin:0 0 19px;padding:0 30px;}\r\n");
        sb.append("#HIVEselectshop .notice\t{min-height:30px;padding:8px 30px;}\r\n");
        sb.append("#HIVEselectshop .select_shop\t{padding:0 0 0 33px;}\r\n");
        sb.append("#HIVEselectshop .select_shop a\t{height:38px;margin-right:10px;line-height:38px;-webkit-border-radius:10px;border-radius:10px;}\r\n");
        sb.append("}\r\n\r\n");

        sb.append("@media (min-height:346px) and (max-height:359px)\t{\r\n");
        sb.append("html\t{font-size:33.78%;}\r\n\r\n");

        sb.append("#HIVEselectshop\t{padding:123px 0 0;background:url('http://images.cdn.example/markup/img/2015/iap/l_bg_check.png') no-repeat 32px 21px;background-size:75px 85px;}\r\n");
        sb.append("#HIVEselectshop h1\t{width:68px;height:11px;top:16px;right:16px;}\r\n");
        sb.append("#HIVEselectshop h2\t{margin:0 0 7px;padding:0 32px;}\r\n");
        sb.append("#HIVEselectshop .inform\t{margin:0 0 20px;padding:0 32px;}\r\n");
        sb.append("#HIVEselectshop .notice\t{min-height:32px;padding:8px 32px;}\r\n");
        sb.append("#HIVEselectshop .select_shop\t{padding:0 0 0 35px;}\r\n");
        sb.append("#HIVEselectshop .select_shop a\t{height:41px;margin-right:10px;line-height:41px;-webkit-border-radius:10px;border-radius:10px;}\r\n");
        sb.append("}\r\n\r\n");

        sb.append("@media (min-height:360px) and (max-height:374px)\t{\r\n");
        sb.append("html\t{font-size:35.15%;}\r\n\r\n");

        sb.append("#HIVEselectshop\t{padding:128px 0 0;background:url('http://images.cdn.example/markup/img/2015/iap/l_bg_check.png') no-repeat 33px 22px;background-size:78px 89px;}\r\n");
        sb.append("#HIVEselectshop h1\t{width:70px;height:12px;top:16px;right:16px;}\r\n");
        sb.append("#HIVEselectshop h2\t{margin:0 0 7px;padding:0 33px;}\r\n");
        sb.append("#HIVEselectshop .inform\t{margin:0 0 21px;padding:0 33px;}\r\n");
        sb.append("#HIVEselectshop .notice\t{min-height:33px;padding:9px 33px;}\r\n");
        sb.append("#HIVEselectshop .select_shop\t{padding:0 0 0 37px;}\r\n");
        sb.append("#HIVEselectshop .select_shop a\t{height:42px;margin-right:11px;line-height:42px;-webkit-border-radius:11px;border-radius:11px;}\r\n");
        sb.append("}\r\n\r\n");

        sb.append("@media (min-height:375px) and (max-height:383px)\t{\r\n");
        sb.append("html\t{font-size:36.62%;}\r\n\r\n");

        sb.append("#HIVEselectshop\t{padding:133px 0 0;background:url('http://images.cdn.example/markup/img/2015/iap/l_bg_check.png') no-repeat 35px 23px;background-size:82px 93px;}\r\n");
        sb.append("#HIVEselectshop h1\t{width:73px;height:12px;top:17px;right:17px;}\r\n");
        sb.append("#HIVEselectshop h2\t{margin:0 0 8px;padding:0 35px;}\r\n");
        sb.append("#HIVEselectshop .inform\t{margin:0 0 22px;padding:0 35px;}\r\n");
        sb.append("#HIVEselectshop .notice\t{min-height:35px;padding:9px 35px;}\r\n");
        sb.append("#HIVEselectshop .select_shop\t{padding:0 0 0 38px;}\r\n");
        sb.append("#HIVEselectshop .select_shop a\t{height:44px;margin-right:11px;line-height:44px;-webkit-border-radius:11px;border-radius:11px;}\r\n");
        sb.append("}\r\n\r\n");

        sb.append("@media (min-height:384px) and (max-height:399px)\t{\r\n");
        sb.append("html\t{font-size:37.5%;}\r\n\r\n");

        sb.append("#HIVEselectshop\t{padding:136px 0 0;background:url('http://images.cdn.example/markup/img/2015/iap/l_bg_check.png') no-repeat 36px 24px;background-size:84px 95px;}\r\n");
        sb.append("#HIVEselectshop h1\t{width:75px;height:13px;top:18px;right:18px;}\r\n");
        sb.append("#HIVEselectshop h2\t{margin:0 0 8px;padding:0 36px;}\r\n");
        sb.append("#HIVEselectshop .inform\t{margin:0 0 22px;padding:0 36px;}\r\n");
        sb.append("#HIVEselectshop .notice\t{min-height:36px;padding:9px 36px;}\r\n");
        sb.append("#HIVEselectshop .select_shop\t{padding:0 0 0 39px;}\r\n");
        sb.append("#HIVEselectshop .select_shop a\t{height:45px;margin-right:12px;line-height:45px;-webkit-border-radius:12px;border-radius:12px;}\r\n");
        sb.append("}\r\n\r\n");

        sb.append("@media (min-height:400px) and (max-height:479px)\t{\r\n");
        sb.append("html\t{font-size:39.06%;}\r\n\r\n");

        sb.append("#HIVEselectshop\t{padding:142px 0 0;background:url('http://images.cdn.example/markup/img/2015/iap/l_bg_check.png') no-repeat 37px 25px;background-size:87px 99px;}\r\n");
        sb.append("#HIVEselectshop h1\t{width:78px;height:13px;top:18px;right:18px;}\r\n");
        sb.append("#HIVEselectshop h2\t{margin:0 0 8px;padding:0 37px;}\r\n");
        sb.append("#HIVEselectshop .inform\t{margin:0 0 23px;padding:0 37px;}\r\n");
        sb.append("#HIVEselectshop .notice\t{min-height:37px;padding:10px 37px;}\r\n");
        sb.append("#HIVEselectshop .select_shop\t{padding:0 0 0 41px;}\r\n");
        sb.append("#HIVEselectshop .select_shop a\t{height:47px;margin-right:12px;line-height:47px;-webkit-border-radius:12px;border-radius:12px;}\r\n");
        sb.append("}\r\n\r\n");

        sb.append("@media (min-height:480px) and (max-height:599px)\t{\r\n");
        sb.append("html\t{font-size:46.87%;}\r\n\r\n");

        sb.append("#HIVEselectshop\t{padding:171px 0 0;background:url('http://images.cdn.example/markup/img/2015/iap/l_bg_check.png') no-repeat 45px 30px;background-size:105px 119px;}\r\n");
        sb.append("#HIVEselectshop h1\t{width:94px;height:16px;top:22px;right:22px;}\r\n");
        sb.append("#HIVEselectshop h2\t{margin:0 0 10px;padding:0 45px;}\r\n");
        sb.append("#HIVEselectshop .inform\t{margin:0 0 28px;padding:0 45px;}\r\n");
        sb.append("#HIVEselectshop .notice\t{min-height:45px;padding:12px 45px;}\r\n");
        sb.append("#HIVEselectshop .select_shop\t{padding:0 0 0 49px;}\r\n");
        sb.append("#HIVEselectshop .select_shop a\t{height:57px;margin-right:15px;line-height:57px;-webkit-border-radius:15px;border-radius:15px;}\r\n");
        sb.append("}\r\n\r\n");

        sb.append("@media (min-height:600px) and (max-height:719px)\t{\r\n");
        sb.append("html\t{font-size:58.59%;}\r\n\r\n");

        sb.append("#HIVEselectshop\t{padding:213px 0 0;background:url('http://images.cdn.example/markup/img/2015/iap/l_bg_check.png') no-repeat 56px 37px;background-size:131px 149px;}\r\n");
        sb.append("#HIVEselectshop h1\t{width:118px;height:20px;top:28px;right:28px;}\r\n");
        sb.append("#HIVEselectshop h2\t{margin:0 0 13px;padding:0 56px;}\r\n");
        sb.append("#HIVEselectshop .inform\t{margin:0 0 35px;padding:0 56px;}\r\n");
        sb.append("#HIVEselectshop .notice\t{min-height:56px;padding:15px 56px;}\r\n");
        sb.append("#HIVEselectshop .select_shop\t{padding:0 0 0 61px;}\r\n");
        sb.append("#HIVEselectshop .select_shop a\t{height:71px;margin-right:18px;line-height:71px;-webkit-border-radius:18px;border-radius:18px;}\r\n");
        sb.append("}\r\n");
        sb.append("</style>\r\n");

        sb.append("<style media=\"only screen and (orientation : portrait),(max-aspect-ratio: 13/9)\" >\r\n");
        sb.append("@charset \"utf-8\";\r\n\r\n");
        sb.append("/* Examplesoft HIVE Team. Author : Jane Doe 2015-06-12. Edit : Jane Doe 2015-06-12 */\r\n");
        sb.append("html\t{height:100%;-webkit-text-size-adjust:none;font-size:62.5%;}\r\n");
        sb.append("body\t\t{height:100%;margin:0;padding:0;font-family:HelveticaNeue, sans-serif;background:#bd1e00 url('http://images.cdn.example/markup/img/2015/iap/p_bg_body.png') no-repeat 0 0;background-size:100% auto;}\r\n\r\n");

        sb.append("#HIVEselectshop\t{width:100%;height:100%;position:relative;margin:0;padding:344px 0 0;background:url('http://images.cdn.example/markup/img/2015/iap/p_bg_check.png') no-repeat 70px 66px;background-size:194px 219px;-webkit-box-sizing:border-box;box-sizing:border-box;}\r\n");
        sb.append("#HIVEselectshop h1\t{width:126px;height:22px;position:absolute;top:30px;right:30px;margin:0;padding:0;color:rgba(0,0,0,0);background:url('http://images.cdn.example/markup/img/2015/iap/logo_hive.png') no-repeat right top;background-size:100% auto;}\r\n");
        sb.append("#HIVEselectshop h2\t{margin:0 0 16px;padding:0 58px;font-size:3.4rem;font-weight:bold;line-height:130%;color:#fff;}\r\n");
        sb.append("#HIVEselectshop .inform\t{margin:0 0 78px;padding:0 58px;font-size:2.6rem;line-height:138%;color:#ffa08e;}\r\n");
        sb.append("#HIVEselectshop .notice\t{width:100%;min-height:60px;position:absolute;bottom:0;left:0;margin:0;padding:16px 40px;font-size:2.0rem;line-height:140%;color:#fe8169;background-color:#892310;-webkit-box-sizing:border-box;box-sizing:border-box;}\r\n");
        sb.append("#HIVEselectshop .select_shop\t{padding:0 70px;}\r\n");
        sb.append("#HIVEselectshop .select_shop:after\t{content:'';display:block;overflow:hidden;clear:both;}\r\n");
        sb.append("#HIVEselectshop .select_shop a\t{width:48%;height:76px;display:block;text-align:center;text-decoration:none;font-weight:bold;font-size:3.2rem;line-height:76px;color:#bd1e00;-webkit-border-radius:20px;border-radius:20px;background-color:#fff;}\r\n");
        sb.append("#HIVEselectshop .select_shop a:nth-child(1)\t{float:left;}\r\n");
        sb.append("#HIVEselectshop .select_shop a:nth-child(2)\t{float:right;}\r\n\r\n");

        sb.append("@media (max-width:359px) {\r\n");
        sb.append("html\t{font-size:31.25%;}\r\n\r\n");

        sb.append("#HIVEselectshop\t{padding:172px 0 0;background:url('http://images.cdn.example/markup/img/2015/iap/p_bg_check.png') no-repeat 35px 33px;background-size:97px 109px;}\r\n");
        sb.append("#HIVEselectshop h1\t{width:63px;height:11px;top:15px;right:15px;}\r\n");
        sb.append("#HIVEselectshop h2\t{margin:0 0 8px;padding:0 29px;}\r\n");
        sb.append("#HIVEselectshop .inform\t{margin:0 0 39px;padding:0 29px;}\r\n");
        sb.append("#HIVEselectshop .notice\t{min-height:30px;padding:8px 20px;}\r\n");
        sb.append("#HIVEselectshop .select_shop\t{padding:0 35px;}\r\n");
        sb.append("#HIVEselectshop .select_shop a\t{height:38px;line-height:38px;-webkit-border-radius:10px;border-radius:10px;}\r\n");
        sb.append("}\r\n\r\n");

        sb.append("@media (min-width:360px) and (max-width:413px)    {\r\n");
        sb.append("html\t{font-size:35.16%;}\r\n\r\n");

        sb.append("#HIVEselectshop\t{padding:193px 0 0;background:url('http://images.cdn.example/markup/img/2015/iap/p_bg_check.png') no-repeat 39px 37px;background-size:109px 123px;}\r\n");
        sb.append("#HIVEselectshop h1\t{width:70px;height:12px;top:16px;right:16px;}\r\n");
        sb.append("#HIVEselectshop h2\t{margin:0 0 9px;padding:0 32px;}\r\n");
        sb.append("#HIVEselectshop .inform\t{margin:0 0 43px;padding:0 32px;}\r\n");
        sb.append("#HIVEselectshop .notice\t{min-height:33px;padding:9px 22px;}\r\n");
        sb.append("#HIVEselectshop .select_shop\t{padding:0 39px;}\r\n");
        sb.append("#HIVEselectshop .select_shop a\t{height:42px;line-height:42px;-webkit-border-radius:11px;border-radius:11px;}\r\n");
        sb.append("}\r\n\r\n");

        sb.append("@media (min-width:414px) and (max-width:479px)    {\r\n");
        sb.append("html\t{font-size:40.43%;}\r\n\r\n");

        sb.append("#HIVEselectshop\t{padding:222px 0 0;background:url('http://images.cdn.example/markup/img/2015/iap/p_bg_check.png') no-repeat 45px 42px;background-size:125px 141px;}\r\n");
        sb.append("#HIVEselectshop h1\t{width:81px;height:14px;top:19px;right:19px;}\r\n");
        sb.append("#HIVEselectshop h2\t{margin:0 0 10px;padding:0 37px;}\r\n");
        sb.append("#HIVEselectshop .inform\t{margin:0 0 50px;padding:0 37px;}\r\n");
        sb.append("#HIVEselectshop .notice\t{min-height:38px;padding:10px 25px;}\r\n");
        sb.append("#HIVEselectshop .select_shop\t{padding:0 45px;}\r\n");
        sb.append("#HIVEselectshop .select_shop a\t{height:49px;line-height:49px;-webkit-border-radius:12px;border-radius:12px;}\r\n");
        sb.append("}\r\n\r\n");

        sb.append("@media (min-width:480px) and (max-width:599px)    {\r\n");
        sb.append("html\t{font-size:46.88%;}\r\n\r\n");

        sb.append("#HIVEselectshop\t{padding:258px 0 0;background:url('http://images.cdn.example/markup/img/2015/iap/p_bg_check.png') no-repeat 52px 49px;background-size:145px 164px;}\r\n");
        sb.append("#HIVEselectshop h1\t{width:94px;height:16px;top:22px;right:22px;}\r\n");
        sb.append("#HIVEselectshop h2\t{margin:0 0 12px;padding:0 43px;}\r\n");
        sb.append("#HIVEselectshop .inform\t{margin:0 0 58px;padding:0 43px;}\r\n");
        sb.append("#HIVEselectshop .notice\t{min-height:45px;padding:12px 30px;}\r\n");
        sb.append("#HIVEselectshop .select_shop\t{padding:0 52px;}\r\n");
        sb.append("#HIVEselectshop .select_shop a\t{height:57px;line-height:57px;-webkit-border-radius:15px;border-radius:15px;}\r\n");
        sb.append("}\r\n\r\n");

        sb.append("@media (min-width:600px) and (max-width:639px)    {\r\n");
        sb.append("html\t{font-size:58.59%;}\r\n\r\n");

        sb.append("#HIVEselectshop\t{padding:322px 0 0;background:url('http://images.cdn.example/markup/img/2015/iap/p_bg_check.png') no-repeat 65px 61px;background-size:181px 205px;}\r\n");
        sb.append("#HIVEselectshop h1\t{width:118px;height:20px;top:28px;right:28px;}\r\n");
        sb.append("#HIVEselectshop h2\t{margin:0 0 15px;padding:0 54px;}\r\n");
        sb.append("#HIVEselectshop .inform\t{margin:0 0 73px;padding:0 54px;}\r\n");
        sb.append("#HIVEselectshop .notice\t{min-height:56px;padding:15px 37px;}\r\n");
        sb.append("#HIVEselectshop .select_shop\t{padding:0 65px;}\r\n");
        sb.append("#HIVEselectshop .select_shop a\t{height:71px;line-height:71px;-webkit-border-radius:18px;border-radius:18px;}\r\n");
        sb.append("}\r\n");
        sb.append("</style>\r\n");

        sb.append("<title> HIVE </title>\r\n");
        sb.append("</head>\r\n\r\n");
        sb.append("<body>\r\n");
        sb.append("<div id=\"HIVEselectshop\">\r\n");
        sb.append("\t<h1>HIVE</h1>\r\n");
        sb.append("\t<h2>").append(body_line1).append("</h2>\r\n");
        sb.append("\t<p class=\"inform\">").append(body_line2).append(" ").append(body_line3).append("</p>\r\n");
        sb.append("\t<div class=\"select_shop\">\r\n");
        sb.append("\t\t<a href=\"c2s://marketSelectResult?result=lebi\">").append(market_lebi).append("</a>\r\n");
        sb.append("\t\t<a href=\"c2s://marketSelectResult?result=google\">").append(market_google_play).append("</a>\r\n");
        sb.append("\t</div>\r\n");
        sb.append("\t<p class=\"notice\">").append(market_warning_msg).append("</p>\r\n");
        sb.append("</div>\r\n");
        sb.append("</body>\r\n");
        sb.append("</html>");

        return sb.toString();
    }
}
