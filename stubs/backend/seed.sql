-- Seed data of the stand-in back end (stubs/backend/Backend.java), a stand-in for the app's
-- content server and region service: the tables it serves, loaded afresh at each reset.
CREATE TABLE article (id INT AUTO_INCREMENT PRIMARY KEY, catPath VARCHAR(32), title VARCHAR(200),
  summary VARCHAR(500) DEFAULT '', postTime VARCHAR(20), recommend INT DEFAULT 0, isImg INT DEFAULT 0,
  imgName VARCHAR(200) DEFAULT '', author VARCHAR(50) DEFAULT '', comeFrom VARCHAR(50) DEFAULT '',
  content VARCHAR(10000) DEFAULT '', keyword VARCHAR(100) DEFAULT '');
CREATE TABLE ad (id INT AUTO_INCREMENT PRIMARY KEY, title VARCHAR(200), url VARCHAR(200), imgName VARCHAR(200),
  recommend INT, pos VARCHAR(8));
CREATE TABLE startpic (id INT AUTO_INCREMENT PRIMARY KEY, imgName VARCHAR(200));
CREATE TABLE publicno (id INT AUTO_INCREMENT PRIMARY KEY, name VARCHAR(100), no VARCHAR(50), imgName VARCHAR(200),
  recommend INT DEFAULT 0, hytype VARCHAR(50));
CREATE TABLE memuser (id INT AUTO_INCREMENT PRIMARY KEY, name VARCHAR(50) UNIQUE, pwd VARCHAR(32), tel VARCHAR(20),
  email VARCHAR(100), realname VARCHAR(50), nickname VARCHAR(50), company VARCHAR(100), job VARCHAR(50),
  province VARCHAR(10), city VARCHAR(10));
CREATE TABLE comment (id INT AUTO_INCREMENT PRIMARY KEY, userid INT, artid INT, postTime VARCHAR(20), content VARCHAR(1000));
CREATE TABLE favorite (id INT AUTO_INCREMENT PRIMARY KEY, userid INT, artid INT, addtime VARCHAR(20));
CREATE TABLE resetcode (name VARCHAR(50) PRIMARY KEY, code VARCHAR(10));
CREATE TABLE province (id VARCHAR(10) PRIMARY KEY, name VARCHAR(50));
CREATE TABLE city (id VARCHAR(10) PRIMARY KEY, province VARCHAR(10), name VARCHAR(50));

INSERT INTO article (catPath, title, summary, postTime, recommend, isImg, imgName, author, comeFrom, content, keyword) VALUES
  ('0,1,10', '人工智能走进新闻编辑部', '编辑部开始用新工具整理稿件。', '2026-12-16 09:30', 1, 1, '/uploads/article/1.png', '李明', '科技日报',
   '<p>编辑部开始用新工具整理稿件。</p><p><img src="http://back.newsapp.example:8082/uploads/article/1-content.png"/></p>', '人工智能'),
  ('0,1,10', '新能源车销量再创新高', '', '2026-12-15 18:05', 0, 0, '', '王芳', '',
   '<p>十一月新能源车销量同比增长三成。</p>', '新能源'),
  ('0,1,2', '原创：一家小工厂的转型', '小工厂三年间的变化。', '2026-12-14 10:00', 0, 1, '/uploads/article/3.png', '赵强', '本站原创',
   '<p>三年前，这家工厂还只有二十名工人。</p>', '转型'),
  ('0,1,5', '资本市场年末观察', '年末的几个信号。', '2026-12-13 15:20', 1, 0, '', '陈静', '财经周刊',
   '<p>年末资本市场出现了几个值得关注的信号。</p>', '资本');
-- the home channel holds more than one page (20 rows) of news
INSERT INTO article (catPath, title, summary, postTime, recommend, isImg, imgName, content)
  SELECT '0,1,10', '首页快讯 ' || X, '第 ' || X || ' 条快讯的摘要', '2026-12-' || LPAD(CAST(MOD(X, 12) + 1 AS VARCHAR), 2, '0') || ' 08:00',
    0, MOD(X, 2), '/uploads/article/n' || X || '.png', '<p>快讯正文 ' || X || '</p>' FROM SYSTEM_RANGE(1, 22);

INSERT INTO ad (title, url, imgName, recommend, pos) VALUES
  ('年度科技大会', 'http://www.newsapp.example/conference', '/uploads/ad/1.png', 1, '1'),
  ('专题：人工智能', '1', '/uploads/ad/2.png', 1, '2'),
  ('详情页广告', 'http://www.newsapp.example/detail-ad', '/uploads/ad/8.png', 1, '8'),
  ('已下线广告', 'http://www.newsapp.example/old', '/uploads/ad/9.png', 0, '3');

INSERT INTO startpic (imgName) VALUES ('/uploads/start/1.png');

INSERT INTO publicno (name, no, imgName, recommend, hytype) VALUES
  ('示例科技有限公司', 'demo_tech', '/uploads/publicno/1.png', 1, '科技'),
  ('示例资本集团', 'demo_capital', '/uploads/publicno/2.png', 0, '金融'),
  ('示例制造股份', 'demo_make', '/uploads/publicno/3.png', 0, '制造');
-- the accounts hold more than one page (20 rows)
INSERT INTO publicno (name, no, imgName, recommend, hytype)
  SELECT '示例企业 ' || X, 'demo_' || X, '/uploads/publicno/n' || X || '.png', 0, '服务' FROM SYSTEM_RANGE(1, 20);

-- password 123456 (md5); the second logs in with a domain-style name
INSERT INTO memuser (name, pwd, tel, email, realname, nickname, company, job, province, city) VALUES
  ('zhangsan', 'e10adc3949ba59abbe56e057f20f883e', '13800138000', 'zhangsan@example.com', '张三', '小张', '示例科技有限公司', '编辑', '1', '102'),
  ('corp\wangwu', 'e10adc3949ba59abbe56e057f20f883e', '13900139000', 'wangwu@example.com', '王五', '小王', '示例资本集团', '分析师', '2', '201');

INSERT INTO comment (userid, artid, postTime, content) VALUES
  (1, 1, '2026-12-16 10:00', '写得很好'),
  (1, 3, '2026-12-14 12:00', '值得一读');

INSERT INTO favorite (userid, artid, addtime) VALUES (1, 3, '2026-12-14 12:30');

INSERT INTO province (id, name) VALUES ('1', '北京市'), ('2', '广东省'), ('3', '浙江省');
INSERT INTO city (id, province, name) VALUES ('101', '1', '东城区'), ('102', '1', '西城区'), ('201', '2', '广州市'),
  ('202', '2', '深圳市'), ('301', '3', '杭州市');
