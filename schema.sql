-- PortalCompras: bancos, tabelas e conta que o codigo usa (MariaDB/MySQL com character-set-server=utf8mb3).

-- Servidor do portal (ConnectionFactory.getConnectionMysqlServidor)
CREATE DATABASE IF NOT EXISTS rcnet_comprasweb;

CREATE TABLE IF NOT EXISTS rcnet_comprasweb.operador (
	numinterno_operador INT AUTO_INCREMENT PRIMARY KEY,
	cnpj_op VARCHAR(20),
	senha_op VARCHAR(15),
	razao_social VARCHAR(100),
	email VARCHAR(100),
	desativado INT NOT NULL DEFAULT 0,
	ip VARCHAR(100),
	usuario_bancoMysql VARCHAR(50),
	senha_bancoMysql VARCHAR(50),
	porta_bancoMysql VARCHAR(10)
);

CREATE TABLE IF NOT EXISTS rcnet_comprasweb.fornecedordopedido (
	nreg INT AUTO_INCREMENT PRIMARY KEY,
	codFornecedor INT,
	nreg_vendedor INT,
	nomefornecedor VARCHAR(100),
	codPedido INT,
	codOperadorDoPedido INT,
	loginacesso VARCHAR(30),
	senhaacesso VARCHAR(30),
	indliberado INT NOT NULL DEFAULT 0,
	podeOfertar INT NOT NULL DEFAULT 0
);

CREATE TABLE IF NOT EXISTS rcnet_comprasweb.tipo_notificacao (
	nreg INT PRIMARY KEY,
	descricao_tipo_notificacao VARCHAR(30)
);

INSERT IGNORE INTO rcnet_comprasweb.tipo_notificacao VALUES (1, 'ENVIAR_PEDIDO'), (2, 'VENCEU_COTACAO');

CREATE TABLE IF NOT EXISTS rcnet_comprasweb.notificacao_fornecedor (
	nreg INT AUTO_INCREMENT PRIMARY KEY,
	nreg_fornecedordopedido INT,
	nreg_tipo_notificacao INT,
	notificado BOOLEAN NOT NULL DEFAULT FALSE,
	data_envio DATETIME
);

-- Banco da rede de lojas do operador (ERP): itens, fornecedores, estoque e vendas de cada loja N
CREATE DATABASE IF NOT EXISTS central;

CREATE TABLE IF NOT EXISTS central.itens (
	nInterno INT AUTO_INCREMENT PRIMARY KEY,
	CodigoBarra VARCHAR(20),
	Descricao VARCHAR(100),
	Abreviacao VARCHAR(50),
	CodGrupo INT NOT NULL DEFAULT 0,
	CodGrupoSub INT NOT NULL DEFAULT 0,
	CodFornecedor INT NOT NULL DEFAULT 0,
	CodFornecLista INT NOT NULL DEFAULT 0,
	qtdemb DOUBLE NOT NULL DEFAULT 1,
	unid VARCHAR(5),
	CodDesativado INT NOT NULL DEFAULT 0
);

CREATE TABLE IF NOT EXISTS central.fornecedor (
	CodFornec INT AUTO_INCREMENT PRIMARY KEY,
	nome VARCHAR(100),
	nomeCompleto VARCHAR(150),
	cnpj VARCHAR(20),
	ie VARCHAR(20),
	contato VARCHAR(50),
	fone VARCHAR(20),
	celular VARCHAR(20),
	fax VARCHAR(20),
	email VARCHAR(100),
	email1 VARCHAR(100),
	email2 VARCHAR(100),
	email3 VARCHAR(100),
	email4 VARCHAR(100),
	email5 VARCHAR(100),
	endereco VARCHAR(100),
	numero VARCHAR(10),
	complemento VARCHAR(50),
	bairro VARCHAR(50),
	cidade VARCHAR(50),
	codMunicipio VARCHAR(10),
	uf CHAR(2),
	cep VARCHAR(10),
	tipo INT NOT NULL DEFAULT 0,
	cotacao INT NOT NULL DEFAULT 0,
	codDesativado INT NOT NULL DEFAULT 0
);

CREATE TABLE IF NOT EXISTS central.fornecedoritens (
	CodFornecedor INT,
	codigobarra VARCHAR(20)
);

CREATE TABLE IF NOT EXISTS central.grupo (
	codGrupo INT PRIMARY KEY,
	descricao VARCHAR(50),
	codDesativado INT NOT NULL DEFAULT 0
);

CREATE TABLE IF NOT EXISTS central.gruposub (
	CodGrupo INT,
	CodSubGrupo INT,
	Descricao VARCHAR(50),
	CodDesativado INT NOT NULL DEFAULT 0,
	PRIMARY KEY (CodGrupo, CodSubGrupo)
);

CREATE TABLE IF NOT EXISTS central.divisaolista (
	codDivisao INT PRIMARY KEY,
	nome VARCHAR(50)
);

CREATE TABLE IF NOT EXISTS central.sefcontribuinte (
	nreg INT AUTO_INCREMENT PRIMARY KEY,
	nLoja INT,
	cnpj_mf VARCHAR(20) NOT NULL DEFAULT '',
	nome_contribuinte VARCHAR(100) NOT NULL DEFAULT '',
	logradouro VARCHAR(100) NOT NULL DEFAULT '',
	numero VARCHAR(10) NOT NULL DEFAULT '',
	complemento VARCHAR(50) NOT NULL DEFAULT '',
	bairro VARCHAR(50) NOT NULL DEFAULT '',
	municipio VARCHAR(50) NOT NULL DEFAULT '',
	codmunicipio VARCHAR(10) NOT NULL DEFAULT '',
	uf CHAR(2) NOT NULL DEFAULT '',
	cep VARCHAR(10) NOT NULL DEFAULT '',
	email VARCHAR(100) NOT NULL DEFAULT '',
	fone_contato VARCHAR(20) NOT NULL DEFAULT '',
	fax VARCHAR(20) NOT NULL DEFAULT ''
);

-- Entradas de mercadoria
CREATE TABLE IF NOT EXISTS central.compras (
	nCompra INT PRIMARY KEY,
	codFornec INT,
	movimentacao VARCHAR(20),
	nloja INT
);

CREATE TABLE IF NOT EXISTS central.compraprodutos (
	nCompra INT,
	nloja INT,
	codigoBarra VARCHAR(20),
	descricao VARCHAR(100),
	Unid VARCHAR(5),
	qtd DOUBLE,
	preco VARCHAR(20),
	dataEntrada DATE
);

-- Estoque e vendas diarias da loja 1 (uma tabela estoquenN e movimentoN por loja)
CREATE TABLE IF NOT EXISTS central.estoquen1 (
	nReg INT AUTO_INCREMENT PRIMARY KEY,
	codigoBarra VARCHAR(20),
	qtd DOUBLE
);

CREATE TABLE IF NOT EXISTS central.movimento1 (
	codigoBarra VARCHAR(20),
	data DATE,
	qtdvendida DOUBLE
);

-- Cotacoes (pedidos) do operador
CREATE DATABASE IF NOT EXISTS compras;

-- status: 3 em andamento, 0 aberto (enviado aos fornecedores), 1 fechado, 2 enviado aos vencedores
CREATE TABLE IF NOT EXISTS compras.pedido (
	nPedido INT AUTO_INCREMENT PRIMARY KEY,
	data DATE,
	hora VARCHAR(20),
	status INT,
	dataFechamento DATE,
	dataEnvio DATE
);

CREATE TABLE IF NOT EXISTS compras.itempedido (
	cod_itempedido INT AUTO_INCREMENT PRIMARY KEY,
	npedido INT,
	itens_nInterno INT,
	qtd DOUBLE,
	nloja INT
);

-- ofertas dos vendedores; venceu = 0 marca a oferta vencedora
CREATE TABLE IF NOT EXISTS compras.itensfornecedor (
	nreg INT AUTO_INCREMENT PRIMARY KEY,
	cod_itempedido INT,
	npedido INT,
	codFornecedor INT,
	nreg_vendedor INT,
	oferta DOUBLE,
	venceu INT NOT NULL DEFAULT 1
);

CREATE TABLE IF NOT EXISTS compras.fornecedoritempedido (
	cod_fornecedoritempedido INT AUTO_INCREMENT PRIMARY KEY,
	itempedido_cod_itempedido INT,
	codfornecedor INT
);

CREATE TABLE IF NOT EXISTS compras.vendedor (
	nReg INT AUTO_INCREMENT PRIMARY KEY,
	codFornecedor INT,
	nome VARCHAR(50),
	email VARCHAR(100),
	ativado BOOLEAN NOT NULL DEFAULT TRUE
);

CREATE TABLE IF NOT EXISTS compras.pedidoloja (
	nPedidoLoja INT AUTO_INCREMENT PRIMARY KEY,
	loja INT,
	data DATE,
	hora VARCHAR(20),
	usuario VARCHAR(50),
	status INT NOT NULL DEFAULT 0
);

CREATE TABLE IF NOT EXISTS compras.itempedidoloja (
	nItemPedidoLoja INT AUTO_INCREMENT PRIMARY KEY,
	nPedidoLoja INT,
	nloja INT,
	codigobarra VARCHAR(20),
	qtd DOUBLE
);

-- Vendas da loja 1 por mes: ln<loja>mes<MM>.zcupomitens (qtd em texto com virgula decimal)
CREATE DATABASE IF NOT EXISTS ln1mes01;
CREATE TABLE IF NOT EXISTS ln1mes01.zcupomitens (codigo VARCHAR(20), qtd VARCHAR(20), data DATE);
CREATE DATABASE IF NOT EXISTS ln1mes02;
CREATE TABLE IF NOT EXISTS ln1mes02.zcupomitens (codigo VARCHAR(20), qtd VARCHAR(20), data DATE);
CREATE DATABASE IF NOT EXISTS ln1mes03;
CREATE TABLE IF NOT EXISTS ln1mes03.zcupomitens (codigo VARCHAR(20), qtd VARCHAR(20), data DATE);
CREATE DATABASE IF NOT EXISTS ln1mes04;
CREATE TABLE IF NOT EXISTS ln1mes04.zcupomitens (codigo VARCHAR(20), qtd VARCHAR(20), data DATE);
CREATE DATABASE IF NOT EXISTS ln1mes05;
CREATE TABLE IF NOT EXISTS ln1mes05.zcupomitens (codigo VARCHAR(20), qtd VARCHAR(20), data DATE);
CREATE DATABASE IF NOT EXISTS ln1mes06;
CREATE TABLE IF NOT EXISTS ln1mes06.zcupomitens (codigo VARCHAR(20), qtd VARCHAR(20), data DATE);
CREATE DATABASE IF NOT EXISTS ln1mes07;
CREATE TABLE IF NOT EXISTS ln1mes07.zcupomitens (codigo VARCHAR(20), qtd VARCHAR(20), data DATE);
CREATE DATABASE IF NOT EXISTS ln1mes08;
CREATE TABLE IF NOT EXISTS ln1mes08.zcupomitens (codigo VARCHAR(20), qtd VARCHAR(20), data DATE);
CREATE DATABASE IF NOT EXISTS ln1mes09;
CREATE TABLE IF NOT EXISTS ln1mes09.zcupomitens (codigo VARCHAR(20), qtd VARCHAR(20), data DATE);
CREATE DATABASE IF NOT EXISTS ln1mes10;
CREATE TABLE IF NOT EXISTS ln1mes10.zcupomitens (codigo VARCHAR(20), qtd VARCHAR(20), data DATE);
CREATE DATABASE IF NOT EXISTS ln1mes11;
CREATE TABLE IF NOT EXISTS ln1mes11.zcupomitens (codigo VARCHAR(20), qtd VARCHAR(20), data DATE);
CREATE DATABASE IF NOT EXISTS ln1mes12;
CREATE TABLE IF NOT EXISTS ln1mes12.zcupomitens (codigo VARCHAR(20), qtd VARCHAR(20), data DATE);

-- Conta de ConnectionFactory (e, no exemplo do README, a do operador)
CREATE USER IF NOT EXISTS 'usuario_interno'@'%' IDENTIFIED BY 'SENHA_AQUI';
GRANT ALL PRIVILEGES ON rcnet_comprasweb.* TO 'usuario_interno'@'%';
GRANT ALL PRIVILEGES ON central.* TO 'usuario_interno'@'%';
GRANT ALL PRIVILEGES ON compras.* TO 'usuario_interno'@'%';
GRANT ALL PRIVILEGES ON `ln%`.* TO 'usuario_interno'@'%';
