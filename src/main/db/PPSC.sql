-- PPSC.db3: the asset database the DAOs in com/ralvato/dao open (built with sqlite3 into assets/databases/)
BEGIN TRANSACTION;

CREATE TABLE expresscompany (ID INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, code TEXT, url TEXT, phone TEXT, type INTEGER, logo TEXT, iscanuse INTEGER);
CREATE TABLE checkrecord (ID INTEGER PRIMARY KEY AUTOINCREMENT, expresscode TEXT, expressname TEXT, recordno TEXT, bak TEXT, status TEXT, type INTEGER, key TEXT);
CREATE TABLE expressaddress (ID INTEGER PRIMARY KEY AUTOINCREMENT, isdefault INTEGER, type INTEGER, issync INTEGER, area TEXT, address TEXT, date INTEGER, bak TEXT, key TEXT, name TEXT, phonenumber TEXT);
CREATE TABLE order_his (ID INTEGER PRIMARY KEY AUTOINCREMENT, orderno TEXT, remark TEXT, status INTEGER, key TEXT);
CREATE TABLE couriers (ID INTEGER PRIMARY KEY AUTOINCREMENT, userkey TEXT, usercode TEXT, name TEXT, address TEXT, phone TEXT, expresscode TEXT, expressname TEXT, level INTEGER, isdefault INTEGER, key TEXT);
CREATE TABLE order_db (ID INTEGER PRIMARY KEY AUTOINCREMENT, addprice INTEGER, address TEXT, callid TEXT, gooddesc TEXT, goodsname TEXT, idatetime INTEGER, lat REAL, lng REAL, name TEXT, orderno TEXT, orderstatus TEXT, price REAL, receiveuser TEXT, remark TEXT, sid TEXT, specialrequire TEXT, updatetime INTEGER, usercode TEXT, weight TEXT, pickuper TEXT, pickuperphone TEXT);
CREATE TABLE message (ID INTEGER PRIMARY KEY AUTOINCREMENT, usercode TEXT, userkey TEXT, username TEXT, usertype INTEGER, userlevel INTEGER, userhead TEXT, phone TEXT, msgcontent TEXT, msgdatetime INTEGER, msgtype INTEGER, chattype INTEGER, eventtype INTEGER, eventcontent TEXT, eventremark TEXT, remark TEXT);
CREATE TABLE Province (ProvinceID INTEGER PRIMARY KEY, Province TEXT);
CREATE TABLE Admin (AdminCode TEXT PRIMARY KEY, AdminName TEXT, ProvinceID TEXT, Province TEXT, CityID TEXT, CityName TEXT);

-- the 16 codes of ExpressUtils, names as ExpressUtils.getExpressName gives them
INSERT INTO expresscompany (ID, name, code, url, phone, type, logo, iscanuse) VALUES
	(1, '圆通速递', 'YT', '', '', 1, 'icon_yt', 1),
	(2, '申通快递', 'ST', '', '', 1, 'icon_sto', 1),
	(3, '韵达快递', 'YD', '', '', 1, 'icon_yd', 1),
	(4, '中通快递', 'ZT', '', '', 1, 'icon_zt', 1),
	(5, '全峰快递', 'QF', '', '', 1, 'icon_qf', 1),
	(6, 'EMS', 'YZEMS', '', '', 1, 'icon_ems', 1),
	(7, '顺丰速运', 'SF', '', '', 1, 'icon_sf', 1),
	(8, '宅急送', 'ZJS', '', '', 1, 'icon_zjs', 1),
	(9, '天天快递', 'TT', '', '', 1, 'icon_tt', 1),
	(10, '增益速递', 'ZY', '', '', 1, 'icon_zy', 1),
	(11, '优速快递', 'YS', '', '', 1, 'icon_uc', 1),
	(12, '百世汇通', 'BSHT', '', '', 1, 'icon_ht', 1),
	(13, '聚沙快递', 'JSKD', '', '', 1, 'icon_js', 1),
	(14, '国通快递', 'GT', '', '', 1, 'icon_gt', 1),
	(15, '快捷快递', 'KJ', '', '', 1, 'icon_kj', 1),
	(16, '示例快运', 'PPSD', '', '', 1, 'icon_ppsd', 1);

-- provinces by GB/T 2260 code
INSERT INTO Province (ProvinceID, Province) VALUES
	(110000, '北京市'),
	(310000, '上海市'),
	(440000, '广东省'),
	(330000, '浙江省');

-- areas: city-level codes end in 00 (CityDAO keeps only those unless isdirectcity)
INSERT INTO Admin (AdminCode, AdminName, ProvinceID, Province, CityID, CityName) VALUES
	('110101', '东城区', '110000', '北京市', '110100', '北京市'),
	('110102', '西城区', '110000', '北京市', '110100', '北京市'),
	('110105', '朝阳区', '110000', '北京市', '110100', '北京市'),
	('110108', '海淀区', '110000', '北京市', '110100', '北京市'),
	('310101', '黄浦区', '310000', '上海市', '310100', '上海市'),
	('310104', '徐汇区', '310000', '上海市', '310100', '上海市'),
	('310115', '浦东新区', '310000', '上海市', '310100', '上海市'),
	('440100', '广州市', '440000', '广东省', '440100', '广州市'),
	('440103', '荔湾区', '440000', '广东省', '440100', '广州市'),
	('440106', '天河区', '440000', '广东省', '440100', '广州市'),
	('440300', '深圳市', '440000', '广东省', '440300', '深圳市'),
	('440304', '福田区', '440000', '广东省', '440300', '深圳市'),
	('440305', '南山区', '440000', '广东省', '440300', '深圳市'),
	('440600', '佛山市', '440000', '广东省', '440600', '佛山市'),
	('330100', '杭州市', '330000', '浙江省', '330100', '杭州市'),
	('330106', '西湖区', '330000', '浙江省', '330100', '杭州市'),
	('330200', '宁波市', '330000', '浙江省', '330200', '宁波市');

COMMIT;
