package com.dralania.mokeng.module.product
